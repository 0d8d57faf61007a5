/*
 * Describes a failed login: the kind of failure, the third party's code, and a message that can be
 * set after construction.
 */
package com.netease.mpay.oversea.thirdapi;

public class LoginResult {

    public enum LoginError {
        LOGIN_FAILED,
        LOGIN_CANCEL
    }

    public final LoginError error;
    /**
     * The third party's own error code, 0 when it gave none.
     */
    public final int code;
    public String message;

    public LoginResult(LoginError error) {
        this(error, 0);
    }

    public LoginResult(LoginError error, int code) {
        this.error = error;
        this.code = code;
    }

    /**
     * Changes this object and returns it, for chaining after the constructor.
     */
    public LoginResult withMessage(String message) {
        this.message = message;
        return this;
    }
}
