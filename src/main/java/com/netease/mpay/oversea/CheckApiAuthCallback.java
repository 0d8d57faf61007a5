package com.netease.mpay.oversea;

/**
 * Answers a provider's checkAuth: 300 with true for a session that is valid for the game's uids,
 * another code with false otherwise.
 */
public interface CheckApiAuthCallback {
    void isAuthValid(int code, boolean valid);
}
