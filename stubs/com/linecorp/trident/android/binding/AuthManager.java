/*
 * Stand-in for LINE's game SDK sign-in, which no registry serves. Signing in starts LINE's app
 * for a result, which answers with the user key and access token (or cancels); the session lives
 * in memory for the process. Used from the main thread.
 */
package com.linecorp.trident.android.binding;

import android.app.Activity;
import android.content.Intent;

public class AuthManager {

    public static final String ACTION_AUTHORIZE = "com.linecorp.trident.AUTHORIZE";
    public static final String EXTRA_USER_KEY = "user_key";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int REQUEST_CODE = 0x4c49;

    private static final AuthManager instance = new AuthManager();

    private String userKey;
    private String accessToken;
    private CallBackListener2<Boolean, Error> pending;

    public static AuthManager getInstance() {
        return instance;
    }

    public boolean isAuthorized() {
        return userKey != null && accessToken != null;
    }

    public boolean isAuthorizing() {
        return pending != null;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void refresh(CallBackListener2<Boolean, Error> listener) {
        boolean signedIn = userKey != null;
        listener.onCallback(signedIn, signedIn ? null : new Error(Error.NOT_SIGNED_IN, "not signed in"));
    }

    public void signOut() {
        userKey = null;
        accessToken = null;
    }

    public void authorize(Activity activity, CallBackListener2<Boolean, Error> listener) {
        pending = listener;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    /**
     * Takes LINE's answer to a pending sign-in. Returns false for a result that is not LINE's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return false;
        }
        CallBackListener2<Boolean, Error> listener = pending;
        pending = null;
        boolean signedIn = resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra(EXTRA_USER_KEY) != null && data.getStringExtra(EXTRA_ACCESS_TOKEN) != null;
        if (signedIn) {
            userKey = data.getStringExtra(EXTRA_USER_KEY);
            accessToken = data.getStringExtra(EXTRA_ACCESS_TOKEN);
        }
        listener.onCallback(signedIn, signedIn ? null : new Error(Error.CANCELED, "sign-in canceled"));
        return true;
    }
}
