package com.netease.mpay.oversea.util;

import android.content.Context;

/**
 * Reads what the game declares in its own resources, and which outside SDKs it ships.
 */
public class AppInfoUtil {

    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static String getStringResource(Context context, String name) {
        int id = getResourceId(context, name, "string");
        return id == 0 ? null : context.getString(id);
    }

    public static String getTwitterConsumerKey(Context context) {
        return getStringResource(context, "twitter_consumer_key");
    }

    public static String getTwitterConsumerSecret(Context context) {
        return getStringResource(context, "twitter_consumer_secret");
    }

    /**
     * True when the game ships the class, such as an outside SDK's.
     */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isVkEnabled() {
        return hasClass("com.vk.sdk.VKSdk");
    }

    public static boolean isVkSupported(Context context) {
        return isVkEnabled() && getResourceId(context, "com_vk_sdk_AppId", "integer") != 0;
    }
}
