// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
package com.microsoft.live;

/** A failed sign-in or token refresh. */
public class LiveAuthException extends RuntimeException {

    public LiveAuthException(String message) {
        super(message);
    }

    public LiveAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
