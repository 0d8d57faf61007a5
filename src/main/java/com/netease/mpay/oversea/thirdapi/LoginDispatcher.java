/*
 * Posts login outcomes to the main thread's looper, so a callback runs later on that thread even
 * when the caller is already on it; tests must idle the looper before checking.
 */
package com.netease.mpay.oversea.thirdapi;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers login outcomes on the main thread. A null callback is skipped.
 */
public class LoginDispatcher {

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Reports only failures, through onFailure; a null callback is dropped before anything is
     * posted.
     */
    public static void dispatchResult(final LoginResult result, final LoginCallback callback) {
        if (null == callback) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(result);
            }
        });
    }

    public static void dispatchSuccess(final String uid, final String token, final LoginCallback callback) {
        if (null == callback) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(uid, token);
            }
        });
    }
}
