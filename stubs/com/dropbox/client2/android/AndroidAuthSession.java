// Stand-in for the Dropbox Android SDK v1 (com.dropbox.client2), which no registry serves.
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import org.apache.http.HttpRequest;

/** Dropbox session of an Android app: holds the OAuth 2 token and signs requests with it. */
public class AndroidAuthSession implements Session {

    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
    }

    @Override
    public AccessType getAccessType() {
        return accessType;
    }

    @Override
    public void sign(HttpRequest request) {
        if (accessToken != null) {
            request.addHeader("Authorization", "Bearer " + accessToken);
        }
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    /** Starts AuthActivity, which asks the Dropbox app to sign in. */
    public void startAuthentication(Context context) {
        AuthActivity.result = null;
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(AuthActivity.EXTRA_CONSUMER_KEY, appKeyPair.key);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        return AuthActivity.result != null && AuthActivity.result.getStringExtra("ACCESS_TOKEN") != null;
    }

    /** Takes the token from the sign-in reply; throws when there was no successful sign-in. */
    public void finishAuthentication() throws IllegalStateException {
        if (!authenticationSuccessful()) {
            throw new IllegalStateException("Dropbox sign-in did not succeed");
        }
        accessToken = AuthActivity.result.getStringExtra("ACCESS_TOKEN");
        AuthActivity.result = null;
    }
}
