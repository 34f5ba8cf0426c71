// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which no registry serves
// here: keeps the log lines (the latest ones, bounded), custom keys and user id in memory and
// writes them to logcat; a recorded exception is written together with the keys, user id and log
// lines, as a report would carry them. Nothing is uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    /**
     * Crashlytics bounds its log by size, 64 KB, rather than by a line count.
     */
    private static final int MAX_LOG_LINES = 256;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final ArrayDeque<String> logLines = new ArrayDeque<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        synchronized (this) {
            if (logLines.size() == MAX_LOG_LINES) {
                logLines.removeFirst();
            }
            logLines.addLast(message);
        }
        Log.d(TAG, "log: " + message);
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "recordException called with null, ignored");
            return;
        }
        String report;
        synchronized (this) {
            report = "non-fatal; user=" + userId + "; keys=" + customKeys + "; log=" + logLines;
        }
        Log.e(TAG, report, throwable);
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setUserId(String identifier) {
        synchronized (this) {
            userId = identifier;
        }
        Log.d(TAG, "user id: " + identifier);
    }

    private void putKey(String key, String value) {
        synchronized (this) {
            // No cap on keys here, unlike Crashlytics' 64.
            customKeys.put(key, value);
        }
        Log.d(TAG, "key: " + key + " = " + value);
    }
}
