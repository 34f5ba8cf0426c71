/*
 * Signs a user in with the Twitter SDK, then registers the resulting OAuth credentials with the
 * backend. onRequestLogin starts TwitterAuthClient.authorize against the held activity. The result
 * arrives through onActivityResult, which forwards it to the auth client, which in turn calls the
 * callback field. On success, the PostKeys runnable runs on the background thread. It posts the
 * session token and secret as service type 2 and moves the task to state 3. Failures become an
 * error message or state -1.
 */
package com.obvitro.login;

import android.app.Activity;
import android.content.Intent;

import com.cybetor.obvitro.plus.tasks.PostOauthServiceKeysTask;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.sdk.Service;
import com.obvitro.utils.Threading;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.CommonUtils;

import java.lang.ref.WeakReference;

public class TwitterKitLoginTask extends LoginTask {
    static final String TAG = "Twitter";
    /**
     * Kept as a field so the same instance is both checked in onRequestLogin and handed to
     * authorize.
     */
    private final Callback<TwitterSession> callback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> twitterSessionResult) {
            if (twitterSessionResult != null && twitterSessionResult.data != null) {
                // The network post runs on the background thread. PostKeys holds the task only
                // weakly, so a pending post does not keep a discarded task alive.
                Threading.BG.post(new PostKeys(twitterSessionResult.data, TwitterKitLoginTask.this));
            } else {
                // A success without session data is treated as a failure and sets state -1.
                setState(-1);
            }
        }

        @Override
        public void failure(TwitterException e) {
            // The SDK's own failure text is surfaced as-is; no state code is set here.
            setErrorMessage(e.getMessage());
        }
    };

    public TwitterKitLoginTask() {
        checkTwitterCoreAndEnable();
    }

    @Override
    protected void onRequestLogin() {
        try {
            // The Throwable catch below reports any exception from these checks as an error
            // message.
            checkCallback(callback);

            // Checks the same weak reference that authorize reads next, so a finishing or
            // collected activity is rejected before authorize is called.
            checkActivity(weakActivity.get());

            // requires activity to be set first
            getTwitterAuthClient().authorize(weakActivity.get(), callback);
        } catch (Throwable e) {
            setErrorMessage(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the auth client's request code are forwarded, so other activity
        // results reaching this task are ignored.
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void checkTwitterCoreAndEnable() {
        // TwitterCore.getInstance throws IllegalStateException when the SDK has not been
        // initialised. Here that is only logged, so construction itself never fails for that
        // reason.
        try {
            // verify that the TwitterCore was initialized properly
            TwitterCore.getInstance();
        } catch (IllegalStateException e) {
            Twitter.getLogger().e(TAG, e.getMessage());
        }
    }

    /**
     * Volatile so that the double-checked lazy creation below publishes a fully built client to
     * other threads.
     */
    volatile TwitterAuthClient authClient;

    TwitterAuthClient getTwitterAuthClient() {
        // Create a private TwitterAuthClient instance lazily
        if (authClient == null) {
            // Locks on the class object, so creation is serialised across every instance. Each
            // instance still gets its own client.
            synchronized (TwitterKitLoginTask.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    private void checkCallback(Callback callback) {
        if (callback == null) {
            CommonUtils.logOrThrowIllegalStateException(TAG,
                    "Callback must not be null, did you call setCallback?");
        }
    }

    private void checkActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            CommonUtils.logOrThrowIllegalStateException(TAG,
                    "No activity");
        }
    }

    @Override
    int getType() {
        // Must match the service type 2 that PostKeys passes to PostOauthServiceKeysTask.
        return 2;
    }

    /**
     * Static so it holds no implicit reference to the task. Only the WeakReference links it back.
     */
    public static class PostKeys implements Runnable {
        TwitterSession twitterSession;
        WeakReference<TwitterKitLoginTask> _task;

        public PostKeys(TwitterSession twitterSession, TwitterKitLoginTask task) {
            this.twitterSession = twitterSession;
            this._task = new WeakReference<TwitterKitLoginTask>(task);
        }

        @Override
        public void run() {
            try {
                String val_oauth_token = twitterSession.getAuthToken().token;
                String val_oauth_token_secret = twitterSession.getAuthToken().secret;
                String screenName = twitterSession.getUserName();
                String val_service_user_id = String.valueOf(twitterSession.getUserId());

                Service disregard = new Service();
                // The nickname is filled from the session's user name. The numeric user id is sent
                // as a string, for example 12345 becomes "12345".
                disregard.status = "active";
                disregard.nickname = screenName;

                new PostOauthServiceKeysTask(disregard, 2, val_oauth_token, val_oauth_token_secret, val_service_user_id, screenName, false).start();

                // If the task was already collected, get() returns null and there is nothing to
                // notify.
                TwitterKitLoginTask task = _task.get();
                if (task != null) {
                    // State 3 is set right after the key-posting task is started, not when that
                    // task finishes.
                    task.setState(3);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to authenticate. " + e.getMessage(), e);
                TwitterKitLoginTask task = _task.get();
                if (task != null) {
                    // Any exception while reading the session or starting the post is logged, then
                    // turned into a user-facing message.
                    task.setErrorMessage(Advice.decodeException(e, false));
                }
            }
        }
    }
}
