/*
 * Writes debug messages to Android's log, under the tag mpay unless a caller passes another.
 */
package com.netease.mpay.oversea.common.log;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "mpay";

    public static void log(String message) {
        logWithTag(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        Log.d(tag, message);
    }
}
