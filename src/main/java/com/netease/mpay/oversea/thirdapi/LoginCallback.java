package com.netease.mpay.oversea.thirdapi;

/**
 * Answers a provider's login and loginAsync, on the main thread.
 */
public interface LoginCallback {
    void onSuccess(String uid, String token);

    void onFailure(LoginResult result);
}
