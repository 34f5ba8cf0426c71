/*
 * Follows or unfollows a user with a PUT or a DELETE, and updates local state before the request
 * runs. onStorageOperations sets the user's follow flag, adjusts the user's follower count and the
 * account's friend count, and updates the current user's following list. On unfollow it also
 * filters that user's items out of the follow feed. On success an unfollow offers an undo built as
 * the reverse FollowTask, and two seconds later the feed's saved time is cleared and a debounce
 * key is reset.
 */
package com.cybetor.obvitro.plus.tasks;

import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.FeedStorage;
import com.cybetor.obvitro.plus.storage.UserStorage;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.StorageUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;
import com.obvitro.util.Powder;
import com.obvitro.utils.Threading;

public class FollowTask extends ObviTroTask {

  @Powder String userId;
  @Powder User user;
  @Powder boolean targetValue;

  public FollowTask() {}

  public FollowTask(User user, String userId, boolean targetValue) {
    this.userId = userId;
    this.user = user;
    this.targetValue = targetValue;
  }

  @Override
  protected RequestBuilder request() {
    RequestBuilder task = ObviTro
        .follow(userId)
        .with(AccountUtils.compactAccount());

    if(targetValue) {
      task.put();
    } else {
      task.delete();
    }
    return task;
  }

  @Override
  protected void onStorageOperations() {
    // Counters change only when an account exists, since the current user's totalFriends moves
    // together with the target's totalFollowers.
    if(user != null && App.the().hasAccount()) {
      User me = App.the().account().user;
      user.following = targetValue;
      if(targetValue) {
        user.totalFollowers+=1;
        me.totalFriends+=1;
      }
      else {
        // Clamped so an unfollow never drives a counter below zero; for example, 0 followers stays
        // 0 rather than becoming -1.
        user.totalFollowers = Math.max(0,user.totalFollowers - 1);
        me.totalFriends = Math.max(0,me.totalFriends - 1);
      }
      UserStorage.getInstance().push(user);
      App.the().account().save();
    }

    if(user == null) return;

    if(user!=null) {
      StorageUtils.storageOperation(UserStorage.getInstance(), RouterConstants.PATH_USERFOLLOWING("me"), user, targetValue ?
                                                                                                     new StorageUtils.AddUpFrontOperation() :
                                                                                                     new StorageUtils.RemoveOperation());
    }

    if( !targetValue ) {
      // remove this people's feed items, if we see some
      StorageUtils.storageOperation(FeedStorage.getInstance(), "feed/follow", new RemovePhotosByUser(user), new StorageUtils.FilterSelfOperation());
    }
  }

  @Override
  public void onSuccess() {
    super.onSuccess();
    // An undo is offered only for unfollows that are not themselves undos, so undoing never
    // prompts another undo; errors while sending it are ignored.
    if( !targetValue && !isUNDO ) {
      Threading.UI.post(new Runnable() {
        @Override
        public void run() {
          try {
            new TaskFinished(undoTask(), undoMessage()).sendSelf();
          } catch (Exception ex) {
            // do nothing
          }
        }
      });
    }

    // Runs on the UI thread two seconds after success, for both follows and unfollows; any
    // exception inside is swallowed.
    Threading.UI.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          // following changed, clear savedTime so the feed gets refreshed on resume
          StorageUtils.storageOperation(FeedStorage.getInstance(), "feed/follow", null, new StorageUtils.ClearSavedTimeOperation());
          // debounce resets
          Debounce.debounceByKey("MainActivity.AdviceCat.Limit", 12000L);
        } catch (Exception ex) {
          // do nothing
        }
      }
    }, 2000);
  }

  @Override
  protected ObviTroTask undoTask() {
    // The reverse task keeps the same user and id, flips the target, and is marked UNDO.
    return new FollowTask(user, userId, !targetValue).markUNDO();
  }

  @Override
  protected String undoMessage() {
    // An empty name is used when the user or the nickname is missing; follows get an empty
    // message.
    String userName = (user != null && !TextUtils.isEmpty(user.nickname)) ? user.nickname : "" ;
    if( !targetValue ) return App.the().getResources().getString(R.string.unfollowed_user, userName);
    return "";
  }


  public static class RemovePhotosByUser implements Storage.Query {

    User user;

    RemovePhotosByUser(User user) {
      this.user = user;
    }

    @Override
    public boolean eval(Object o) {
      // Returns false for objects that are not feed items and for items whose photo's user id
      // equals this user's, and true for all others. If user.id or any link in item.photo.user.id
      // is null, the item counts as true.
      if( !(o instanceof FeedItem) ) {
        return false;
      }

      FeedItem item = (FeedItem)o;
      try {
        if( user.id.equals(item.photo.user.id) ) return false;
      } catch (NullPointerException ex) { }

      return true;
    }
  }
}
