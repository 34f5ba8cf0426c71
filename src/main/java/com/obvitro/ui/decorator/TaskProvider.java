/*
 * Collects up to MAX_TASK_COUNT user tasks, such as email verification or a pending payout, and
 * hands them to the sibling decorators. Each sync runs getCurrentTasks on a background thread,
 * asking the TaskBuilder for each type in AVAILABLE_TYPES order, then posts the result to the UI
 * thread, where it is cached for getTaskOfType and passed to onDataProvided. Syncs start on
 * entering scope, on user storage updates, on OnRefreshEvent from the scope bus and on
 * NotifyDataSetChanged from the global bus. Builders persist tasks as JSON in a private
 * preferences file keyed by type, beside the counters that decide when a task is flagged new.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;
import com.cybetor.obvitro.plus.storage.UserStorage;
import com.cybetor.obvitro.plus.utils.BlackBox;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.router.AbstractRouterLoader;
import com.obvitro.sdk.Badge;
import com.obvitro.sdk.Description;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Payout;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Task;
import com.obvitro.storage.Storage;
import com.obvitro.utils.Threading;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import mortar.MortarScope;

import org.json.JSONObject;

public class TaskProvider extends Deco implements Storage.Subscription {
  public static final String TYPE_VERIFY_EMAIL              = "VERIFY_EMAIL";
  public static final String TYPE_UPLOAD_FIRST_PHOTO        = "UPLOAD_FIRST_PHOTO";
  public static final String TYPE_PKT                       = "PKT";
  public static final String TYPE_PAYOUT_PENDING            = "PAYOUT_PENDING";
  public static final String TYPE_PHOTO_PERMISSION_NEEDED   = "PHOTO_PERMISSION_NEEDED";

  /**
   * Once two tasks are collected, the remaining types are never asked, so their builders make no
   * network requests.
   */
  public static final int MAX_TASK_COUNT = 2;

  /**
   * Priority order: earlier types take the limited slots first.
   */
  public static final List<String> AVAILABLE_TYPES = Arrays.asList(new String[] {
          TYPE_PKT, TYPE_VERIFY_EMAIL, TYPE_UPLOAD_FIRST_PHOTO, TYPE_PAYOUT_PENDING, TYPE_PHOTO_PERMISSION_NEEDED
  });

  /**
   * Maps each type to the builder that decides whether its task applies right now; a type without
   * an entry is skipped.
   */
  public static final HashMap<String, TaskBuilder> sTaskBuilders = new HashMap<>();

  static {
    sTaskBuilders.put(TYPE_VERIFY_EMAIL,            new VerifyEmailTaskBuilder());
    sTaskBuilders.put(TYPE_UPLOAD_FIRST_PHOTO,      new UploadTaskBuilder());
    sTaskBuilders.put(TYPE_PAYOUT_PENDING,          new PayoutTaskBuilder());
    sTaskBuilders.put(TYPE_PHOTO_PERMISSION_NEEDED, new ReleasesTaskBuilder());
    sTaskBuilders.put(TYPE_PKT,                     new PktTaskBuilder());
  }

  /**
   * Last list delivered to the decorators, replaced only on the UI thread and read by
   * getTaskOfType.
   */
  private static Vector<Task> _trackingLastCachedTasks = new Vector<>();

  /**
   * Background job that rebuilds the task list; it holds the provider weakly, so a queued job does
   * not keep an exited provider reachable.
   */
  private static class Sync implements Runnable {
    WeakReference<TaskProvider> _taskProvider;

    public Sync(TaskProvider taskProvider) {
      _taskProvider = new WeakReference<TaskProvider>(taskProvider);
    }

    @Override
    public void run() {
      try {
        // Runs off the UI thread because builders make blocking requests through sync(); if
        // anything here throws, nothing is delivered.
        final ArrayList<Task> tasks = getCurrentTasks();
        Threading.UI.post(new Runnable() {
          @Override
          public void run() {
            try {
              // provider might not exist anymore
              _trackingLastCachedTasks = new Vector<Task>(tasks);
              // The cache is already updated when this line runs, so if the provider was collected
              // the list is still recorded and the failed call is swallowed.
              _taskProvider.get().getDecorators().onDataProvided(_taskProvider.get(), tasks);
            } catch (Throwable t) {
            }
          }
        });
      } catch (Throwable t) {
      }
    }
  }

  public static ArrayList<Task> getCurrentTasks() {
    ArrayList<Task> tasks = new ArrayList<>();
    // Example: if PKT yields nothing while VERIFY_EMAIL and UPLOAD_FIRST_PHOTO both yield tasks,
    // the loop stops at two and the payout and releases builders are never called.
    for (int i = 0; i < AVAILABLE_TYPES.size() && tasks.size() < MAX_TASK_COUNT; ++i) {
      String type = AVAILABLE_TYPES.get(i);
      TaskBuilder builder = sTaskBuilders.get(type);
      if (builder != null) {
        Task task = builder.obtain();
        if (task != null) tasks.add(task);
      }
    }
    return tasks;
  }

  /**
   * The first sync is queued before the listeners are registered; bus is the scope's own bus for
   * OnRefreshEvent, while the global bus carries NotifyDataSetChanged.
   */
  @Override protected void onEnterScope(MortarScope scope) {
    Threading.BG.post(new Sync(this));

    bus = BusService.get(scope);
    App.the().getGlobalBus().register(notifyDataSetChanged);

    try {
      // If reading the account fails, the exception is ignored and ownUserId stays unset, so no
      // user storage subscription is made.
      ownUserId = AccountUtils.account().user.id;
    } catch (Exception e) {
    }

    if (!TextUtils.isEmpty(ownUserId)) {
      UserStorage.getInstance().subscribe(ownUserId, this);
    }

    if (null != bus) bus.register(this);
  }

  /**
   * Mirrors onEnterScope; the same ownUserId is used, so the matching storage subscription is
   * removed.
   */
  @Override protected void onExitScope() {
    App.the().getGlobalBus().unregister(notifyDataSetChanged);

    if (!TextUtils.isEmpty(ownUserId)) {
      UserStorage.getInstance().unsubscribe(ownUserId, this);
    }

    if (null != bus) {
      bus.unregister(this);
      bus = null;
    }
  }

  @Override public void onUpdate(Storage.Subscription.Action action) {
    // Storage updates debounced under this key for 1000 ms return here without queuing a sync.
    if (Debounce.d("TaskProvider.onUpdate", 1000L)) return;

    Threading.BG.post(new Sync(this));
  }

  public static class NotifyDataSetChanged {}
  /**
   * Registered on the global bus as a separate object, so refreshTasks() from anywhere resyncs
   * every provider that is currently in scope.
   */
  public Object notifyDataSetChanged = new Object() {
    @Subscribe
    public void onNotifyDataSetChanged(NotifyDataSetChanged event) {
      Threading.BG.post(new Sync(TaskProvider.this));
    }
  };

  @Subscribe
  public void onRefresh(OnRefreshEvent event) {
    Threading.BG.post(new Sync(this));
  }

  Bus bus;
  String ownUserId;

  /**
   * True only with an account whose settings mark it as a market seller, whose seller data is
   * present and whose market email is not yet verified.
   */
  public static boolean shouldVerify() {
    return App.the().hasAccount() &&
            App.the().account().settings.account_market_seller &&
            App.the().account().sellerData != null &&
            !App.the().account().isMarketEmailVerified();
  }

  // local storage for tasks
  private static final String PREFS_FILENAME = "com.obvitro.ui.decorator.TaskProvider.prefs";
  private static SharedPreferences prefs() { return App.the().getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE); }
  /**
   * Keyed by type, so each type keeps at most one saved task; write errors are ignored.
   */
  public static void save(Task t) {
    try { prefs().edit().putString(t.type, t.toJSON().toString()).apply(); } catch (Throwable e) {}
  }
  public static void refreshTasks() { App.the().getGlobalBus().post(new NotifyDataSetChanged());}

  /**
   * Saves before syncing, so the rebuilt list loads the new state.
   */
  public void saveAndNotify(Task t) {
    save(t);
    Threading.BG.post(new Sync(this));
  }

  /**
   * Returns null when nothing or an empty string is stored or the JSON fails to parse; updatedAt
   * is read from the JSON separately.
   */
  private static Task load(String type) {
    try {
      String data = prefs().getString(type, null);
      if (!TextUtils.isEmpty(data)) {
        JSONObject json = new JSONObject(data);

        Task task       = Task.fromJSON(json);
        task.updatedAt  = json.optLong("updatedAt", 0);

        return task;
      }
    } catch (Throwable e) {}
    return null;
  }

  /**
   * Only the last delivered list is searched, so a type that lost its slot to MAX_TASK_COUNT
   * returns null even when its builder would yield a task.
   */
  public static Task getTaskOfType(String type) {
    try {
      for (Task task : _trackingLastCachedTasks) {
        if (null != task && type.equals(task.type)) return task;
      }
    } catch (Throwable e) {}
    return null;
  }

  /**
   * Base for one task type: obtain decides whether the task applies now, and getInstance returns
   * the persisted or a fresh task with current strings.
   */
  public static abstract class TaskBuilder {
    public String type;
    public String action;
    public String icon;

    public int headlineResId = -1;
    public int sublineResId = -1;

    public TaskBuilder(String type, String action, String icon) {
      this.action = action;
      this.icon = icon;
      this.type = type;
      try {
        // Resource names follow the type, so VERIFY_EMAIL looks up
        // R.string.task_verify_email_headline; if a lookup throws, the id stays -1.
        headlineResId = AbstractRouterLoader.getResIDByName(App.the(), "R.string.task_" + type.toLowerCase(Locale.US) + "_headline");
      } catch (Throwable t) {}

      try {
        sublineResId = AbstractRouterLoader.getResIDByName(App.the(), "R.string.task_" + type.toLowerCase(Locale.US) + "_subline");
      } catch (Throwable t) {}
    }

    public abstract Task obtain();

    /**
     * A fresh task is saved at once, so its id and updatedAt stay the same on later syncs.
     */
    protected Task getInstance() {
      Task t = load(type);
      if (null == t) {
        t = newInstance();
        save(t);
      }

      // always refresh the strings
      t.description = new Description();
      // An id of -1 or a missing resource yields an empty headline or subline instead of failing
      // the build.
      try {
        t.description.headline = App.the().getResources().getString(headlineResId);
      } catch (Exception e) {
        t.description.headline = "";
      }

      try {
        t.description.subline = App.the().getResources().getString(sublineResId);
      } catch (Exception e) {
        t.description.subline = "";
      }

      return t;
    }

    protected Task newInstance() {
      Task t        = new Task();
      // ensure unique task by setting ID
      t.id          = type + System.currentTimeMillis();
      t.updatedAt   = System.currentTimeMillis();
      t.new_        = 1;
      t.action      = action;
      t.icon        = icon;
      t.type        = type;
      return t;
    }
  }

  // Specific TaskBuilder for individual tasks
  public static class VerifyEmailTaskBuilder extends TaskBuilder {

    public VerifyEmailTaskBuilder() {
      super("VERIFY_EMAIL", "/verify/email", "email");
    }

    @Override public Task obtain() {
      if (TaskProvider.shouldVerify()) {
        return getInstance();
      }
      return null;
    }
  }

  public static class UploadTaskBuilder extends TaskBuilder {

    public UploadTaskBuilder() {
      super("UPLOAD_FIRST_PHOTO", "/upload", "upload");
    }

    @Override public Task obtain() {
      if (AccountUtils.hasAccount()) {
        // Offered only while the account has no photos at all.
        if (AccountUtils.account().user.totalPhotos == 0) {
          return getInstance();
        }
      }
      return null;
    }
  }

  public static class PayoutTaskBuilder extends TaskBuilder {
    private static String sellerType;
    public static final String SELLER_NONE = "none";
    /**
     * Holds the same string as SELLER_NONE, so an unknown type and a seller without payouts read
     * alike.
     */
    public static final String SELLER_UNKNOWN = "none";
    public static final String SELLER_RECURRING = "seller_recurring";
    public static final String SELLER_NEW = "seller_new";

    /**
     * Read from preferences once and then cached in the static field; obtain updates both whenever
     * its payout and sales requests succeed.
     */
    public static String getSellerType() {
      if (sellerType == null) {
        sellerType = prefs().getString("sellerType", SELLER_UNKNOWN);
      }
      return sellerType;
    }

    public PayoutTaskBuilder() {
      super("PAYOUT_PENDING", "/market/sell/payout", "market");
    }

    @Override public Task obtain() {
      try {
        // Any exception here or in the requests and parsing below makes obtain return null.
        BlackBox.assertInternet();

        ArrayList<Payout> payouts =
                (ArrayList<Payout>)ObviTro.path("/v2/market/payouts").limit(100).jsonpath("payouts.items").get().with(AccountUtils.compactAccount()).sync().listOf(Payout.class);

        JSONObject json =
                ObviTro.path("/v2/market/users/" + AccountUtils.account().id + "/sales").with(AccountUtils.compactAccount()).sync().json();

        // Parsing goes through toString, so both JSON numbers and numeric strings are accepted.
        double minThreshold = Double.parseDouble(json.getJSONObject("payout").get("minThreshold").toString());

        String pendingString = json.getJSONObject("sales").get("pending").toString();
        // The raw pending string is kept for display, so the headline shows the server's
        // formatting.
        double pending = Double.parseDouble(pendingString);

        // Check for payouts
        boolean hasPayouts = false;
        double amount = 0;
        String currency = "USD";
        // Newest payout time already seen; only a later time flags the task new again.
        long lastUpdate = prefs().getLong("last_payout_update", 0);
        long likelyUpdate = lastUpdate;

        String thisSellerType = SELLER_NONE;

        // seller_new = only one payment
        // seller_recurring = more than one payment
        if (payouts.size() == 1) {
          thisSellerType = SELLER_NEW;
        } else if (payouts.size() > 1) {
          thisSellerType = SELLER_RECURRING;
        }

        // Stored before the task decision, so the seller type is updated even when no task is
        // returned.
        prefs().edit().putString("sellerType", sellerType = thisSellerType).apply();

        // Only payouts with status 1 count; currency and likelyUpdate end as those of the last
        // such payout in list order.
        for (Payout p : payouts) {
          if (p.status != 1) continue;
          hasPayouts = true;
          amount = p.amount;
          currency = p.currency;

          // use the latest date for update checking
          likelyUpdate = Math.max(p.createdAt, Math.max(p.updatedAt, lastUpdate));
        }

        // Example: with a status-1 payout, pending 25 and minThreshold 50 give no task, while
        // pending 60 shows it.
        if (hasPayouts && pending >= minThreshold) {
          Task task = getInstance();

          // Without a newer payout time, the saved new_ flag and updatedAt are left as loaded.
          if (likelyUpdate > lastUpdate) {
            task.new_ = 1;
            task.updatedAt = System.currentTimeMillis();
            prefs().edit().putLong("last_payout_update", likelyUpdate).apply();
            save(task);
          }

          String totalString = pendingString + " " + currency;

          // Example: pending "60.00" with currency "EUR" formats the headline with "60.00 EUR"; it
          // is set after save, so only the returned task carries it.
          task.description.headline = App.the().getResources().getString(headlineResId, totalString);
          return task;
        }
      } catch (Exception e) {
        return null;
      }
      return null;
    }
  }

  public static class ReleasesTaskBuilder extends TaskBuilder {
    public ReleasesTaskBuilder() {
      super(TYPE_PHOTO_PERMISSION_NEEDED, "/market/sell/releases", "release");
    }

    @Override public Task obtain() {
      try {
        // A limit of 1 fetches a single photo, while total still reports the full count used for
        // the badge.
        JSONObject json = Tools.getRequestBuilderFromPath("market/sell/releases")
          .param("limit", 1)
          .jsonpath("photos")
          .sync().jsonFromPath();

        int count = json.getInt("total");
        // With no pending releases there is no task, and the stored timestamp is left unchanged.
        if (count <= 0) return null;
        List<Photo> photos = (List<Photo>)Photo.fromJSONArray(json.getJSONArray("items"));

        long lastUpdate = prefs().getLong("last_releases_update", 0);
        long likelyUpdate = photos.get(0).updated;

        Task task = getInstance();
        task.badge = new Badge();
        task.badge.count = count;

        if (likelyUpdate > lastUpdate) {
          task.new_ = 1;
          task.updatedAt = System.currentTimeMillis();
          prefs().edit().putLong("last_releases_update", likelyUpdate).apply();
        }

        // Saved on every call, so the badge count and any new flag persist.
        save(task);
        return task;

      } catch (Throwable ignored) {}
      return null;
    }
  }

  public static class PktTaskBuilder extends TaskBuilder {
    public PktTaskBuilder() {
      super(TYPE_PKT, "/market/keywordbacklog", "pkt");
    }

    @Override public Task obtain() {
      try {
        // limit 0 so the query only returns the total
        JSONObject json = ObviTro.path("/v2/market/keywordingbacklog").with(AccountUtils.compactAccount()).param("limit", 0).sync().json();
        int total = json.getInt("total");

        // no tasks
        if (total <= 0) {
          // Resetting to 0 makes the next non-empty backlog count as new.
          prefs().edit().putLong("last_keywording_count", 0).apply();
          return null;
        }

        long lastCount = prefs().getLong("last_keywording_count", 0);
        Task task = getInstance();
        task.badge = new Badge();
        task.badge.count = total;

        // Only growth flags the task: with lastCount 3, a total of 5 flags it and stores 5; a
        // later total of 4 keeps 5 stored, so the flag returns only above 5.
        if (total > lastCount) {
          task.new_ = 1;
          task.updatedAt = System.currentTimeMillis();
          prefs().edit().putLong("last_keywording_count", total).apply();
        }

        save(task);
        return task;

      } catch (Throwable e) {
        return null;
      }
    }
  }
}
