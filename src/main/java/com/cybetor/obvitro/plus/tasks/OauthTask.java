/*
 * Refreshes the signed-in account from the /v2/auth/ok endpoint and records when it did so in
 * private shared preferences. executeIfNeeded waits for the account to be ready and starts the
 * task only if shouldExecute finds a reason. onSuccess stores the updated account and writes the
 * user id, time and version marker that the next check reads.
 */
package com.cybetor.obvitro.plus.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;

import org.json.JSONObject;

// perform at most once a day
public class OauthTask extends ObviTroTask {

  private static final String PREFS_NAME = "EE_OauthTask.pref";
  private static final String KEY_VERSION = "version";
  private static final String KEY_UID = "uid";
  private static final String KEY_CHECK = "checkTime";
  /**
   * One day in milliseconds, 86,400,000, which fits in an int before it widens to long.
   */
  private static final long CHECK_PERIOD = 24 * 3600 * 1000;

  public static void executeIfNeeded() {
    AccountUtils.runWhenReady(new Runnable() {
      @Override
      public void run() {
        _executeIfNeeded();
      }
    });
  }

  private static void _executeIfNeeded() {
    if ( shouldExecute() ) {
      new OauthTask(true).start();
    }
  }

  public OauthTask() {}

  private OauthTask(boolean doCheck) {}

  @Override
  protected RequestBuilder request() {
    return ObviTro
        .path("/v2/auth/ok")
        .with(AccountUtils.compactAccount());
  }

  @Override
  public void onSuccess() {
    super.onSuccess();

    Account updated = Account.fromAPI((JSONObject) getData(), App.the().account());
    AccountUtils.setAccount(updated);
    recordChange(updated);
  }

  /**
   * Checks run in order. No account means skip. A missing stored uid, a different current user id,
   * a last check more than a day ago, or a version marker other than the one recordChange writes
   * each mean run. For example, a check saved at time T runs again from T plus 86,400,001 ms.
   */
  private static boolean shouldExecute() {
    // if no account no check
    if (!App.the().hasAccount())
      return false;

    SharedPreferences prefs = App.the().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    String uid = prefs.getString(KEY_UID, null);
    if (uid == null || TextUtils.isEmpty(uid))
      return true;

    // user switched account
    if (!uid.equals(App.the().account().user.id))
      return true;

    // previous check older than CHECK_PERIOD
    if (prefs.getLong(KEY_CHECK, 0) + CHECK_PERIOD < System.currentTimeMillis())
      return true;

    // account not tagged with versionCode
    int version = prefs.getInt(KEY_VERSION, 0);
    // Zero is the default when no version was ever stored.
    if ( version  == 0)
      return true;

    // app version changed since the last check
    if (version != 400526)
      return true;

    return false;
  }

  private void recordChange(Account updated) {
    if ( updated == null ) {
      // A null account clears every stored marker, so the next check runs again.
      App.the().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit().clear().apply();
    } else {
      SharedPreferences.Editor prefs = App.the().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
      prefs.putString(KEY_UID, updated.user.id);
      prefs.putLong(KEY_CHECK, System.currentTimeMillis());
      prefs.putInt(KEY_VERSION, 400526);
      prefs.apply();
    }
  }
}
