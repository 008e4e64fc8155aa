// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
package com.microsoft.live;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * REST client of the Live Connect API for one session. Replies are handed back as JSON, so an
 * error reply is a result with an "error" object; only a call that cannot be made or read throws.
 */
public class LiveConnectClient {

    static final String API_BASE = "https://apis.live.net/v5.0/";

    private final LiveConnectSession session;

    public LiveConnectClient(LiveConnectSession session) {
        this.session = session;
    }

    /**
     * The path is not checked for null or empty here; the Live SDK rejects such a path with an
     * exception before sending anything, while this stub sends a request to a URL built from it.
     */
    public LiveOperation get(String path) throws LiveOperationException {
        return call("GET", path, null);
    }

    public LiveOperation put(String path, JSONObject body) throws LiveOperationException {
        return call("PUT", path, body);
    }

    public LiveOperation post(String path, JSONObject body) throws LiveOperationException {
        return call("POST", path, body);
    }

    public LiveOperation delete(String path) throws LiveOperationException {
        return call("DELETE", path, null);
    }

    public LiveDownloadOperation download(String path) throws LiveOperationException {
        return open(path, null);
    }

    /** Downloads the bytes from "from" up to, but not including, "to". */
    public LiveDownloadOperation downloadRange(String path, long from, long to) throws LiveOperationException {
        return open(path, "bytes=" + from + "-" + (to - 1));
    }

    /** Sends length bytes of input as file "filename" into the folder at path. */
    public LiveOperation upload(String path, String filename, InputStream input, long length,
            OverwriteOption option) throws LiveOperationException {
        HttpURLConnection conn = null;
        try {
            conn = connect("PUT", path + "/files/" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20")
                    + "?overwrite=" + option.getQueryValue());
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(length);
            OutputStream os = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            os.close();
            return new LiveOperation(readResult(conn));
        } catch (IOException e) {
            throw new LiveOperationException("Upload failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private LiveOperation call(String method, String path, JSONObject body) throws LiveOperationException {
        HttpURLConnection conn = null;
        try {
            conn = connect(method, path);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream os = conn.getOutputStream();
                os.write(body.toString().getBytes("UTF-8"));
                os.close();
            }
            return new LiveOperation(readResult(conn));
        } catch (IOException e) {
            throw new LiveOperationException(method + " " + path + " failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private LiveDownloadOperation open(String path, String range) throws LiveOperationException {
        try {
            HttpURLConnection conn = connect("GET", path);
            if (range != null) {
                conn.setRequestProperty("Range", range);
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                JSONObject reply = readResult(conn);
                conn.disconnect();
                throw new LiveOperationException(reply.toString());
            }
            return new LiveDownloadOperation(conn, conn.getInputStream());
        } catch (IOException e) {
            throw new LiveOperationException("Download failed: " + e.getMessage(), e);
        }
    }

    private HttpURLConnection connect(String method, String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(API_BASE + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("Accept", "application/json");
        if (session.getAccessToken() != null) {
            conn.setRequestProperty("Authorization", "Bearer " + session.getAccessToken());
        }
        return conn;
    }

    private JSONObject readResult(HttpURLConnection conn) throws IOException, LiveOperationException {
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String text = in == null ? "" : LiveAuthClient.readAll(in);
        if (text.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new LiveOperationException("Unreadable reply, status " + code, e);
        }
    }
}
