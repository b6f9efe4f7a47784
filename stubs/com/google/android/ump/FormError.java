package com.google.android.ump;

/** Stand-in for the User Messaging Platform's FormError (see {@link UserMessagingPlatform}). */
public final class FormError {
    public static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
