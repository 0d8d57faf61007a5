/*
 * Stand-in for Twitter's Android kit, which no registry serves: what a successful call hands back.
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
