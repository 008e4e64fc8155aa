// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Client of the Live sign-in service for one app id. This stand-in shows no Microsoft account
 * page: login opens the authorize page itself, takes the code from the redirect it answers with
 * and trades it at the token endpoint. A session built from stored tokens can be refreshed there.
 */
public class LiveAuthClient {

    static final String AUTHORIZE_URL = "https://login.live.com/oauth20_authorize.srf";
    static final String TOKEN_URL = "https://login.live.com/oauth20_token.srf";
    static final String DESKTOP_REDIRECT_URL = "https://login.live.com/oauth20_desktop.srf";

    private final Context context;
    private final String clientId;
    private LiveConnectSession session;

    public LiveAuthClient(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    /** Calls the listener back on the main thread: CONNECTED with the new session, or an error. */
    public void login(Activity activity, final Iterable<String> scopes, final LiveAuthListener listener) {
        // Unlike the real SDK, which shows its sign-in page to the user in the given activity,
        // this ignores the activity and fetches the authorize page itself on a background thread;
        // the listener still hears back on the main thread, with a null user state.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final LiveConnectSession signedIn = new LiveConnectSession(LiveAuthClient.this);
                signedIn.setScopes(scopes);
                String failure;
                try {
                    StringBuilder scope = new StringBuilder();
                    for (String s : scopes) {
                        scope.append(scope.length() == 0 ? "" : " ").append(s);
                    }
                    HttpURLConnection page = (HttpURLConnection) new URL(AUTHORIZE_URL + "?client_id="
                            + URLEncoder.encode(clientId, "UTF-8") + "&scope=" + URLEncoder.encode(scope.toString(), "UTF-8")
                            + "&response_type=code&redirect_uri=" + URLEncoder.encode(DESKTOP_REDIRECT_URL, "UTF-8")).openConnection();
                    // Redirects are not followed so that the Location header can be read; a code
                    // comes back only if the service redirects at once, as no page is shown for a
                    // user to sign in on.
                    page.setInstanceFollowRedirects(false);
                    String location = page.getHeaderField("Location");
                    page.disconnect();
                    String code = location == null ? null : Uri.parse(location).getQueryParameter("code");
                    failure = code != null && token(signedIn, "authorization_code", "code", code) ? null : "Sign-in refused";
                } catch (IOException e) {
                    failure = e.getMessage();
                }
                final String error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            session = signedIn;
                            listener.onAuthComplete(LiveStatus.CONNECTED, signedIn, null);
                        } else {
                            listener.onAuthError(new LiveAuthException(error), null);
                        }
                    }
                });
            }
        }.start();
    }

    public void setSession(LiveConnectSession session) {
        this.session = session;
    }

    /** Trades the session's refresh token for new tokens; false when the service refuses. */
    boolean refresh(LiveConnectSession session) {
        try {
            return token(session, "refresh_token", "refresh_token", session.getRefreshToken());
        } catch (IOException e) {
            return false;
        }
    }

    /** Asks the token endpoint for tokens with the grant and puts them into the session. */
    private boolean token(LiveConnectSession session, String grant, String name, String value) throws IOException {
        HttpURLConnection conn = null;
        try {
            String body = "client_id=" + URLEncoder.encode(clientId, "UTF-8")
                    + "&redirect_uri=" + URLEncoder.encode(DESKTOP_REDIRECT_URL, "UTF-8")
                    + "&grant_type=" + grant
                    + "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
            conn = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != 200) {
                return false;
            }
            JSONObject reply = new JSONObject(readAll(conn.getInputStream()));
            if (!reply.has("access_token")) {
                return false;
            }
            session.setAccessToken(reply.getString("access_token"));
            if (reply.has("refresh_token")) {
                session.setRefreshToken(reply.getString("refresh_token"));
            }
            // Any expires_in in the reply is left unread, so the session's expiry is never set
            // here, unlike the real SDK, which records it.
            session.setTokenType(reply.optString("token_type", "bearer"));
            return true;
        } catch (JSONException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String readAll(InputStream in) throws IOException {
        try {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            in.close();
        }
    }
}
