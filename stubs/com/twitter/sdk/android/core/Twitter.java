// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves here:
// initialize(Context) marks the kit as set up and getLogger() hands back a logger that writes to
// logcat. No sign-in service is reached.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    private static volatile boolean initialized;
    private static final Logger LOGGER = new Logger();

    private Twitter() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
