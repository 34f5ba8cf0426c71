// Stand-in for Twitter Kit's TwitterCore, which no registry serves here: getInstance() fails
// with IllegalStateException until Twitter.initialize has been called.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        if (!Twitter.isInitialized()) {
            throw new IllegalStateException("Twitter.initialize has not run yet");
        }
        return INSTANCE;
    }
}
