// Stand-in for the Dropbox Android SDK v1 (com.dropbox.client2), which no registry serves.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dropbox.client2.RESTUtility;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

/**
 * Screen that hands the sign-in to the Dropbox app. This stand-in has no Dropbox app to ask: it
 * opens the sign-in page itself and takes the access token from the redirect it answers with
 * (oauth_token_secret), leaves it as the result and closes; without a token it leaves none.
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
        final String key = getIntent().getStringExtra(EXTRA_CONSUMER_KEY);
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection page = (HttpURLConnection) new URL(RESTUtility.buildURL("www.dropbox.com", 1,
                            "/connect", new String[] {"k", key, "state", "oauth2:"})).openConnection();
                    page.setInstanceFollowRedirects(false);
                    String location = page.getHeaderField("Location");
                    page.disconnect();
                    String token = location == null ? null : Uri.parse(location).getQueryParameter("oauth_token_secret");
                    if (token != null) {
                        result = new Intent().putExtra("ACCESS_TOKEN", token);
                    }
                } catch (Exception e) {
                    result = null;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }.start();
    }
}
