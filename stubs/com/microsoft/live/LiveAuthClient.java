// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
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
 * Client of the Live sign-in service for one app id. This stand-in has no Microsoft account page:
 * login reports NOT_CONNECTED. A session built from stored tokens can still be refreshed through
 * the token endpoint.
 */
public class LiveAuthClient {

    static final String TOKEN_URL = "https://login.live.com/oauth20_token.srf";
    static final String DESKTOP_REDIRECT_URL = "https://login.live.com/oauth20_desktop.srf";

    private final Context context;
    private final String clientId;
    private LiveConnectSession session;

    public LiveAuthClient(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    /** Calls the listener back on the main thread; without a sign-in page the status is NOT_CONNECTED. */
    public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null);
            }
        });
    }

    public void setSession(LiveConnectSession session) {
        this.session = session;
    }

    /** Trades the session's refresh token for new tokens; false when the service refuses. */
    boolean refresh(LiveConnectSession session) {
        HttpURLConnection conn = null;
        try {
            String body = "client_id=" + URLEncoder.encode(clientId, "UTF-8")
                    + "&redirect_uri=" + URLEncoder.encode(DESKTOP_REDIRECT_URL, "UTF-8")
                    + "&grant_type=refresh_token"
                    + "&refresh_token=" + URLEncoder.encode(session.getRefreshToken(), "UTF-8");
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
            return true;
        } catch (IOException e) {
            return false;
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
