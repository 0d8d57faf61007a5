/*
 * Implements all three callback types, so one object can be handed to any provider method; each
 * call overwrites event with one line.
 */
package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;

/**
 * Records what a provider reported, as one line.
 */
class Recorder implements LoginCallback, SyncApiAuthCallback, CheckApiAuthCallback {

    /**
     * Null until something is reported; tests reset it to tell a new report from an old one.
     */
    String event;

    @Override
    public void onSuccess(String uid, String token) {
        event = "success " + uid + " " + token;
    }

    @Override
    public void onFailure(LoginResult result) {
        event = result.error + " " + result.code + " " + result.message;
    }

    @Override
    public void onFailure(int code) {
        event = "failure " + code;
    }

    @Override
    public void isAuthValid(int code, boolean valid) {
        event = "auth " + code + " " + valid;
    }
}
