// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
package com.microsoft.live;

import java.util.Date;

/** Tokens and scopes of a signed-in Live account. */
public class LiveConnectSession {

    private final LiveAuthClient authClient;
    private String accessToken;
    private String refreshToken;
    private String tokenType;
    private Date expiresIn;
    private Iterable<String> scopes;

    public LiveConnectSession(LiveAuthClient authClient) {
        this.authClient = authClient;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setExpiresIn(Date expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setScopes(Iterable<String> scopes) {
        this.scopes = scopes;
    }

    /** Gets new tokens with the refresh token; true on success. */
    public boolean refresh() {
        return refreshToken != null && authClient.refresh(this);
    }
}
