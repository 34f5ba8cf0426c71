// Stand-in for Twitter Kit's Result, which no registry serves here: carries the data of a
// successful call.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
