// Stand-in for Twitter Kit's Logger (com.twitter.sdk.android.core), which no registry serves
// here: writes to logcat.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Logger {
    Logger() {
    }

    public void e(String tag, String text) {
        Log.e(tag, String.valueOf(text));
    }
}
