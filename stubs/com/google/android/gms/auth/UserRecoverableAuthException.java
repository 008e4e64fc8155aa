// Stand-in for Google Play services auth (com.google.android.gms.auth), which no registry serves.
package com.google.android.gms.auth;

import android.content.Intent;

/** A token needs the user's consent first; the intent asks for it. */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
