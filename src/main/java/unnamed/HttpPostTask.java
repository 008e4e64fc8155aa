/*
 * Runs one JSON POST off the main thread. doInBackground sends bodyRaw as UTF-8 with the given
 * headers and timeout, and returns the response body as a String, which AsyncTask passes to
 * onPostExecute. Any exception is stored and the task is cancelled, so AsyncTask calls onCancelled
 * instead of onPostExecute. onCancelled then hands the stored exception to onFailure, which logs
 * it unless a subclass overrides it.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * An AsyncTask that POSTs a body and hands the response body to onPostExecute. A failed request
 * cancels the task instead, and onFailure then gets the exception on the main thread.
 */
public class HttpPostTask extends AsyncTask {

    private static final String LOG_TAG = HttpPostTask.class.getSimpleName();
    private final String url;
    private final String bodyRaw;
    private final Map<String, String> headers;
    private final int timeoutMs;
    /**
     * volatile because it is written on the worker thread and read in onCancelled on the main
     * thread.
     */
    private volatile Exception failure;

    public HttpPostTask(String url, String bodyRaw, Map<String, String> headerParams, int timeoutMs) {
        this.url = url;
        this.bodyRaw = bodyRaw;
        this.headers = headerParams;
        this.timeoutMs = timeoutMs;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            return post();
        } catch (Exception e) {
            failure = e;
            cancel(false);
            return null;
        }
    }

    private String post() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A timeout of 0 or less leaves the connection's default timeouts.
        if (timeoutMs > 0) {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Content-Type is set after the caller's headers, so it replaces any Content-Type given
        // there.
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setDoOutput(true);
        try {
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bodyRaw.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            StringBuilder response = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine strips line breaks, so a multi-line reply comes back joined into
                    // one line.
                    response.append(line);
                }
            } finally {
                in.close();
            }
            return response.toString();
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected void onCancelled(Object result) {
        // A cancel from outside the task leaves failure null, so onFailure is not called for it.
        if (failure != null) {
            onFailure(failure);
        }
    }

    protected void onFailure(Exception e) {
        Log.e(LOG_TAG, "Failed in Async POST", e);
    }
}
