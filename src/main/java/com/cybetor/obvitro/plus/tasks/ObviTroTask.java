/*
 * Base class for the app's persistent API tasks. Each subclass supplies request(); execute() runs
 * it synchronously and returns the parsed JSON, and onError chooses between retry and failure. The
 * static block registers Cannon strategies so that User, Photo, Service, CompactAccount,
 * ArrayList, Comment, Album and Settings fields can be written to and read from a Crate. onStart
 * runs the subclass's onStorageOperations once per task, onSuccess and onFailure post the task
 * itself on the global bus, and postTransaction defers a storage list commit to the main thread.
 */
package com.cybetor.obvitro.plus.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.work.ListenableWorker;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.obvitro.mjolnir.Crate;
import com.obvitro.mjolnir.Mjolnir;
import com.obvitro.mjolnir.PersistentTask;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Service;
import com.obvitro.sdk.Settings;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;
import com.obvitro.util.Cannon;
import com.obvitro.util.Powder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public abstract class ObviTroTask extends PersistentTask {

  /**
   * Bound to the main looper, so commits queued through postTransaction run on the main thread
   * whichever thread finished the task.
   */
  private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

  /**
   * Server error codes after which the task is retried later.
   */
  public static final List<Integer> RETRY_LATER_CODES = Arrays.asList(502, 503, 504);

  /**
   * Set by markUNDO on tasks built as the reverse of another; FollowTask checks it so it never
   * offers an undo for an undo.
   */
  @Powder
  public boolean isUNDO;

  @Powder
  public boolean wasStarted;

  static {
    // Each JSON-backed strategy stores the object as its JSON text in a big string and rebuilds it
    // with fromJSON. Any exception while parsing, such as on a null string, yields null instead of
    // propagating.
    Cannon.addStrategy(User.class, new Cannon.Strategy<User>() {

      @Override
      public User get(String key, Crate extras) {
        String stringValue = extras.getBigString(key);
        try {
          return User.fromJSON(new JSONObject(stringValue));
        } catch (Throwable e) {
          // do nothing
        }

        return null;
      }

      @Override
      public void put(String key, User value, Crate extras) {
        extras.putBigString(key, value == null ? null : value.toJSON().toString());
      }
    });

    Cannon.addStrategy(Photo.class, new Cannon.Strategy<Photo>() {
      @Override
      public Photo get(String key, Crate extras) {
        String stringValue = extras.getBigString(key);
        try {
          return Photo.fromJSON(new JSONObject(stringValue));
        } catch (Throwable e) {
          // do nothing
        }

        return null;
      }

      @Override
      public void put(String key, Photo value, Crate extras) {
        extras.putBigString(key, value == null ? null : value.toJSON().toString());
      }
    });

    Cannon.addStrategy(Service.class, new Cannon.Strategy<Service>() {
      @Override
      public Service get(String key, Crate extras) {
        String stringValue = extras.getBigString(key);
        try {
          return Service.fromJSON(new JSONObject(stringValue));
        } catch (Throwable e) {
          // do nothing
        }

        return null;
      }

      @Override
      public void put(String key, Service value, Crate extras) {
        extras.putBigString(key, value == null ? null : value.toJSON().toString());
      }
    });

    // The compact account is stored as its access token alone and rebuilt from that token by the
    // CompactAccount constructor.
    Cannon.addStrategy(AccountUtils.CompactAccount.class, new Cannon.Strategy<AccountUtils.CompactAccount>() {
      @Override
      public AccountUtils.CompactAccount get(String key, Crate extras) {
        String stringValue = extras.getBigString(key);
        return new AccountUtils.CompactAccount(stringValue);
      }

      @Override
      public void put(String key, AccountUtils.CompactAccount value, Crate extras) {
        extras.putBigString(key, value.accessToken());
      }
    });

    // Lists are stored as a String[] in the crate, and each element is cast to String on put, so
    // this strategy only suits lists of strings.
    Cannon.addStrategy(ArrayList.class, new Cannon.Strategy<ArrayList>() {
      @Override
      public ArrayList get(String key, Crate extras) {
        String[] values = (String[]) extras.get(key);
        ArrayList<String> array = new ArrayList(values.length);
        for (String val : values) {
          array.add(val);
        }

        return array;
      }

      @Override
      public void put(String key, ArrayList values, Crate extras) {
        String[] array = new String[values.size()];
        int i, count = values.size();
        for (i = 0; i< count; i++) {
          array[i] = (String)values.get(i);
        }
        extras.set(key, array);
      }
    });
    Cannon.addStrategy(Comment.class, new Cannon.Strategy<Comment>() {
      @Override
      public Comment get(String key, Crate extras) {
        String stringValue = extras.getBigString(key);
        try {
          return Comment.fromJSON(new JSONObject(stringValue));
        } catch (Throwable e) {
          // do nothing
        }

        return null;
      }

      @Override
      public void put(String key, Comment value, Crate extras) {
        extras.putBigString(key, value == null ? null : value.toJSON().toString());
      }
    });
    Cannon.addStrategy(Album.class, new Cannon.Strategy<Album>() {
      @Override
      public Album get(String key, Crate extras) {
        String stringValue = extras.getBigString(key);
        try {
          return Album.fromJSON(new JSONObject(stringValue));
        } catch (Throwable e) {
          // do nothing
        }

        return null;
      }

      @Override
      public void put(String key, Album value, Crate extras) {
        extras.putBigString(key, value == null ? null : value.toJSON().toString());
      }
    });
    Cannon.addStrategy(Settings.class, new Cannon.Strategy<Settings>() {
      @Override
      public Settings get(String key, Crate extras) {
        String stringValue = extras.getBigString(key);
        try {
          return Settings.fromJSON(new JSONObject(stringValue));
        } catch (Throwable e) {
          // do nothing
        }

        return null;
      }

      @Override
      public void put(String key, Settings value, Crate extras) {
        extras.putBigString(key, value == null ? null : value.toJSON().toString());
      }
    });
  }

  /**
   * Builds the request for execute(); subclasses choose the path, the account and the HTTP method
   * here.
   */
  protected abstract RequestBuilder request();

  /**
   * The default undo hooks return null, meaning no undo is offered; FollowTask overrides both.
   */
  protected String undoMessage() {
    return null;
  }

  protected ObviTroTask undoTask() {
    return null;
  }

  /**
   * Returns this so the call can be chained onto the constructor of the reverse task.
   */
  protected ObviTroTask markUNDO() {
    isUNDO = true;
    return this;
  }

  /**
   * A Mjolnir error with no server message fails at once. Code 408 and the codes in
   * RETRY_LATER_CODES retry, any IOException retries, and everything else fails. For example, a
   * Mjolnir with code 503 and a server message returns retry, while code 500 falls through to the
   * IOException check.
   */
  @Override public ListenableWorker.Result onError(Throwable t) {
    if (t instanceof Mjolnir) {
      Mjolnir caught = ((Mjolnir) t);

      if (caught.serverMessage == null) {
        return ListenableWorker.Result.failure();
      }
      // 408 - API: Timeout
      if (caught.errorCode == 408) {
        return ListenableWorker.Result.retry();
      }
      // 5xx - Server Error
      if (RETRY_LATER_CODES.contains(caught.errorCode)) {
        return ListenableWorker.Result.retry();
      }
    }
    if (t instanceof IOException) {
      return ListenableWorker.Result.retry();
    }
    return ListenableWorker.Result.failure();
  }

  /**
   * Runs the request synchronously and returns what jsonFromPath gives from the response as the
   * task result.
   */
  @Override public Object execute() throws Exception {
    return request().sync().jsonFromPath();
  }

  @Override public void onStart() {
    if (wasStarted) {
      return;
    }

    wasStarted = true;

    onStorageOperations();
  }

  protected void onStorageOperations() {}

  /**
   * The subclasses here that override these call super first, so the bus post still happens.
   */
  @Override public void onSuccess() {
    App.the().getGlobalBus().post(this);
  }

  @Override public void onFailure() {
    App.the().getGlobalBus().post(this);
  }

  /**
   * Commits the list later on the main thread; the caller must already have opened it as a
   * transaction, as LikePhotoTask does for its mirror list.
   */
  protected void postTransaction(Storage.List list) {

    MAIN_THREAD.post(new PostTransactionRunnable(list));
  }

  private class PostTransactionRunnable implements Runnable {

    private final Storage.List list;

    private PostTransactionRunnable(Storage.List list) {
      this.list = list;
    }

    @Override
    public void run() {
      list.commit();
    }
  }
}
