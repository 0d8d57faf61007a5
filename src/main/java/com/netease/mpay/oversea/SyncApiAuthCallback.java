package com.netease.mpay.oversea;

/**
 * Answers a provider's loginSync: the signed-in uid and token, or a failure code.
 */
public interface SyncApiAuthCallback {
    void onSuccess(String uid, String token);

    void onFailure(int code);
}
