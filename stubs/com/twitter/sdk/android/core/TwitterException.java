// Stand-in for Twitter Kit's TwitterException, which no registry serves here.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
