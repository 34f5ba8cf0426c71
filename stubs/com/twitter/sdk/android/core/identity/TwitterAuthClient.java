// Stand-in for Twitter Kit's TwitterAuthClient, which no registry serves here: the sign-in
// service can't be reached, so authorize reports a failure through the callback (on the main
// thread, later, as a sign-in without network would) and no activity result is expected.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final String TAG = "Twitter";
    // the request code the kit uses for its sign-in activity
    private static final int REQUEST_CODE = 140;

    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        if (activity.isFinishing()) {
            Twitter.getLogger().e(TAG, "Cannot authorize, activity is finishing.");
            return;
        }
        // Unlike Twitter Kit, which opens a sign-in screen, this stub always posts a failure to
        // the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("Authorize failed: the sign-in service can't be reached."));
            }
        });
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // authorize starts no activity, so there is no result to handle
    }
}
