/*
 * Stand-in for Twitter's Android kit, which no registry serves: the answer to a sign-in.
 */
package com.twitter.sdk.android.core;

public interface Callback<T> {
    void success(Result<T> result);

    void failure(TwitterException exception);
}
