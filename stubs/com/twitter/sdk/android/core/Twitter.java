/*
 * Stand-in for Twitter's Android kit, which no registry serves: sets the kit up. Sessions outlive a new set-up.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
        TwitterCore.getInstance().authConfig = config.authConfig;
    }
}
