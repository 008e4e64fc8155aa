package com.nordenor.android.sdk.managers;

import android.content.Context;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Runs the ad SDK's HTTP requests with the web view's user agent and returns the response body.
 */
public class HttpFacade {

    /** Connect and read timeout, in milliseconds. */
    private static final int TIMEOUT = 10000;

    /**
     * Executes the request and returns the body; a status of 400 or more is an IOException.
     */
    public static String execute(Context context, HttpGet httpGet) throws IOException {
        if (AbstractAdClientView.USER_AGENT != null && !httpGet.containsHeader("User-Agent")) {
            httpGet.addHeader("User-Agent", AbstractAdClientView.USER_AGENT);
        }
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpResponse response = client.execute(httpGet);
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + httpGet.getURI());
            }
            AdClientLog.d("AdClientSDK", "Response from " + httpGet.getURI() + ": " + status);
            return body;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
