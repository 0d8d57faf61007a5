/*
 * Stand-in for LINE's game SDK, which no registry serves: an error with LINE's code and message.
 */
package com.linecorp.trident.android.binding;

public class Error {

    public static final int CANCELED = 1;
    public static final int NOT_SIGNED_IN = 2;

    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
