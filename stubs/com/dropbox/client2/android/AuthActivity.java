// Stand-in for the Dropbox Android SDK v1 (com.dropbox.client2), which no registry serves.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;

/**
 * Screen that hands the sign-in to the Dropbox app. This stand-in has no Dropbox app to ask, so it
 * closes at once and leaves no result: the session then reports no successful sign-in.
 */
public class AuthActivity extends Activity {

    /** Supplies the random source for the sign-in state. */
    public interface SecurityProvider {
        SecureRandom getSecureRandom();
    }

    static final String EXTRA_CONSUMER_KEY = "CONSUMER_KEY";

    /** Reply of the last sign-in, or null when there was none. */
    static Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = null;
        finish();
    }
}
