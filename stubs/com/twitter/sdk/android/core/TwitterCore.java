// Stand-in for Twitter Kit's TwitterCore, which no registry serves here: getInstance() fails
// with IllegalStateException until Twitter.initialize has been called, as the kit does.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        if (!Twitter.isInitialized()) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return INSTANCE;
    }
}
