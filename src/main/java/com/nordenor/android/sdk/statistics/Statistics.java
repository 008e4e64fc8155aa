/*
 * Reports SDK statistics as fire-and-forget HTTP GET pings. All three senders funnel into
 * sendRequest, which builds the query from a TypeStatistic code, a short app hash and the device's
 * Android ID. It then hands the URL to ping, which sends it on a new thread and only logs
 * failures.
 */
package com.nordenor.android.sdk.statistics;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.nordenor.android.sdk.view.AbstractAdClientView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class Statistics {
    /**
     * The base URL ends in "?", so sendRequest appends "data=" straight after it.
     */
    private static String URL = "http://track.stats-host.example/trackcnt/TRACKING_KEY/?";
    static public void sendAdRequestStatistic(Context context, TypeStatistic type) {
        sendRequest(context, type, "");
    }

    static public void sendEventRequestStatistic(Context context, TypeStatistic type, String description) {
        // Even with an empty description, the type's text and ". " are sent. STATISTIC_AD_REQUEST
        // with null gives ". ", encoded as ".+", so an ex parameter still goes out.
        if (description == null) description = "";
        try {
            description = URLEncoder.encode(type.getDescription() + ". " + description, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("AdClientSDK", e.getMessage());
            // Empty text makes sendRequest leave out the ex parameter.
            description = "";
        }
        sendRequest(context, type, description);
    }

    /**
     * Sends an event statistic; the event is matched to the TypeStatistic of the same name, and
     * an event without one is only logged.
     */
    public void sendEvent(Context context, Enum<?> event, String description) {
        try {
            sendEventRequestStatistic(context, TypeStatistic.valueOf(event.name()), description);
        } catch (IllegalArgumentException e) {
            Log.d("AdClientSDK", "No statistic for " + event + ": " + description);
        }
    }

    static public void sendRequest(Context context, final TypeStatistic type, String description) {
        String url = URL;
        // Takes the first four hex digits of the package-name hash, upper-cased. A hash of
        // 0x1a2b3c4d gives "1A2B", so ER007 sends data=ER0071A2B.
        String did = Integer.toHexString(context.getPackageName().hashCode());
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        url += "data=" + type.getCode() + did.substring(0, 4).toUpperCase() + "&did=" + androidId;
        // The description is appended as given; only sendEventRequestStatistic URL-encodes it.
        url = (description.equals("")) ? (url + "") : (url + "&ex=" + description);
        ping(url);
    }

    static private void ping(final String url) {
        Log.d("AdClientSDK", "request = " + url);
        // A new thread and a new client are made for each call; ping returns at once and the
        // response is never read.
        new Thread(new Runnable() {
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                String userAgent = AbstractAdClientView.USER_AGENT;
                if (userAgent != null) {
                    httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                }
                HttpGet getRequest = new HttpGet(url);
                getRequest.addHeader("accept", "application/json");
                try {
                    httpclient.execute(getRequest);
                } catch (IOException e) {
                    Log.d("AdClientSDK", e.getMessage());
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
