// Stand-in for Twitter Kit's Callback, which no registry serves here: receives the outcome of a
// sign-in.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
