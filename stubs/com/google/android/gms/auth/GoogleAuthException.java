// Stand-in for Google Play services auth (com.google.android.gms.auth), which no registry serves.
package com.google.android.gms.auth;

/** A Google account token could not be had. */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
