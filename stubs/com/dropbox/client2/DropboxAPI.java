// Stand-in for the Dropbox Android SDK v1 (com.dropbox.client2), which no registry serves.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.Session;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.List;

/**
 * Client of the Dropbox REST API v1 (api.dropbox.com / api-content.dropbox.com). Each request is
 * signed by the session; any reply other than 200 becomes a DropboxServerException with its status.
 */
public class DropboxAPI<SESS_T extends Session> {

    static final String API_HOST = "api.dropbox.com";
    static final String CONTENT_HOST = "api-content.dropbox.com";
    static final int VERSION = 1;
    static final int CHUNK_SIZE = 4 * 1024 * 1024;

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** A file or folder; a folder listed with list=true carries its children in contents. */
    public static class Entry {
        /**
         * Only these fields are parsed. The SDK's Entry also carries others, such as hash, icon,
         * root, mimeType and isDeleted, which code built on this stub cannot read.
         */
        public long bytes;
        public String modified;
        public String path;
        public boolean isDir;
        public String rev;
        public List<Entry> contents;

        Entry(JSONObject json) throws JSONException {
            bytes = json.optLong("bytes", 0);
            modified = json.optString("modified", null);
            path = json.optString("path", "/");
            isDir = json.optBoolean("is_dir", false);
            rev = json.optString("rev", null);
            JSONArray list = json.optJSONArray("contents");
            if (list != null) {
                contents = new ArrayList<Entry>();
                for (int i = 0; i < list.length(); i++) {
                    contents.add(new Entry(list.getJSONObject(i)));
                }
            }
        }

        public String fileName() {
            int ind = path.lastIndexOf('/');
            return path.substring(ind + 1);
        }

        public String parentPath() {
            if (path.equals("/")) {
                return "";
            }
            return path.substring(0, path.lastIndexOf('/') + 1);
        }
    }

    /** A URL handed out by media or share. */
    public static class DropboxLink {
        /**
         * The SDK's DropboxLink also holds an expiry date, which this stub drops.
         */
        public final String url;

        DropboxLink(JSONObject json) {
            url = json.optString("url", null);
        }
    }

    public static class Account {
        /**
         * Only the display name is kept. The SDK's Account also reports uid, country and quota
         * figures.
         */
        public final String displayName;

        Account(JSONObject json) {
            displayName = json.optString("display_name", "");
        }
    }

    /** Body of a download; closing it drops the connection. */
    public static class DropboxInputStream extends FilterInputStream {
        private final HttpURLConnection connection;

        DropboxInputStream(HttpURLConnection connection, InputStream in) {
            super(in);
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            connection.disconnect();
        }
    }

    /** Sends a large file in chunks to an upload session, then commits it under a path. */
    public class ChunkedUploader {
        private final InputStream stream;
        private final long length;
        private long offset;
        private String uploadId;

        ChunkedUploader(InputStream stream, long length) {
            this.stream = stream;
            this.length = length;
        }

        public boolean isComplete() {
            return offset >= length;
        }

        /** Sends the next chunk. */
        public void upload(ProgressListener listener) throws DropboxException {
            // Each call sends exactly one chunk of at most CHUNK_SIZE bytes, so callers must loop
            // until isComplete. The Dropbox SDK's upload instead keeps sending chunks until the
            // whole stream is sent or an error occurs.
            long size = Math.min(CHUNK_SIZE, length - offset);
            HttpPut put = new HttpPut(RESTUtility.buildURL(CONTENT_HOST, VERSION, "/chunked_upload",
                    new String[] {"upload_id", uploadId, "offset", String.valueOf(offset)}));
            put.setEntity(new InputStreamEntity(new CountingStream(stream, size, offset, length, listener), size));
            JSONObject reply = executeJson(put);
            uploadId = reply.optString("upload_id", uploadId);
            offset = reply.optLong("offset", offset + size);
        }

        public Entry finish(String path, String parentRev) throws DropboxException {
            HttpPost post = new HttpPost(RESTUtility.buildURL(CONTENT_HOST, VERSION,
                    "/commit_chunked_upload/" + session.getAccessType() + path,
                    new String[] {"upload_id", uploadId, "parent_rev", parentRev, "overwrite", "true"}));
            return entry(executeJson(post));
        }
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        if (fileLimit <= 0) {
            fileLimit = 25000;
        }
        HttpGet get = new HttpGet(RESTUtility.buildURL(API_HOST, VERSION, "/metadata/" + session.getAccessType() + path,
                new String[] {"file_limit", String.valueOf(fileLimit), "hash", hash, "list", String.valueOf(list), "rev", rev}));
        return entry(executeJson(get));
    }

    public Entry move(String fromPath, String toPath) throws DropboxException {
        return entry(executeJson(new HttpPost(RESTUtility.buildURL(API_HOST, VERSION, "/fileops/move",
                new String[] {"root", session.getAccessType().toString(), "from_path", fromPath, "to_path", toPath}))));
    }

    public void delete(String path) throws DropboxException {
        executeJson(new HttpPost(RESTUtility.buildURL(API_HOST, VERSION, "/fileops/delete",
                new String[] {"root", session.getAccessType().toString(), "path", path})));
    }

    public Entry createFolder(String path) throws DropboxException {
        return entry(executeJson(new HttpPost(RESTUtility.buildURL(API_HOST, VERSION, "/fileops/create_folder",
                new String[] {"root", session.getAccessType().toString(), "path", path}))));
    }

    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        HttpGet get = new HttpGet(RESTUtility.buildURL(CONTENT_HOST, VERSION, "/files/" + session.getAccessType() + path,
                new String[] {"rev", rev}));
        HttpURLConnection connection = execute(get);
        try {
            int status = connection.getResponseCode();
            if (status != 200 && status != 206) {
                String body = read(connection.getErrorStream());
                connection.disconnect();
                throw new DropboxServerException(status, body);
            }
            return new DropboxInputStream(connection, connection.getInputStream());
        } catch (IOException e) {
            connection.disconnect();
            throw new DropboxException(e);
        }
    }

    public DropboxLink media(String path, boolean ssl) throws DropboxException {
        return new DropboxLink(executeJson(new HttpPost(RESTUtility.buildURL(API_HOST, VERSION,
                "/media/" + session.getAccessType() + path, new String[] {"ssl", String.valueOf(ssl)}))));
    }

    public DropboxLink share(String path) throws DropboxException {
        return new DropboxLink(executeJson(new HttpPost(RESTUtility.buildURL(API_HOST, VERSION,
                "/shares/" + session.getAccessType() + path, null))));
    }

    public Account accountInfo() throws DropboxException {
        return new Account(executeJson(new HttpGet(RESTUtility.buildURL(API_HOST, VERSION, "/account/info", null))));
    }

    public Entry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener)
            throws DropboxException {
        // This always sends overwrite=true, so an existing file at the path is replaced. The
        // Dropbox SDK's putFile does not overwrite unless parentRev matches the latest rev, and
        // leaves plain overwriting to putFileOverwrite.
        HttpPut put = new HttpPut(RESTUtility.buildURL(CONTENT_HOST, VERSION, "/files_put/" + session.getAccessType() + path,
                new String[] {"overwrite", "true", "parent_rev", parentRev}));
        put.setEntity(new InputStreamEntity(new CountingStream(is, length, 0, length, listener), length));
        return entry(executeJson(put));
    }

    public ChunkedUploader getChunkedUploader(InputStream is, long length) {
        return new ChunkedUploader(is, length);
    }

    private Entry entry(JSONObject json) throws DropboxException {
        try {
            return new Entry(json);
        } catch (JSONException e) {
            throw new DropboxException(e);
        }
    }

    /** Sends the request with the headers the session signs it with; the body, if any, is sent too. */
    private HttpURLConnection execute(HttpRequestBase request) throws DropboxException {
        session.sign(request);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getURI().toURL().openConnection();
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            if (request instanceof HttpEntityEnclosingRequest) {
                connection.setDoOutput(true);
                if (((HttpEntityEnclosingRequest) request).getEntity() == null) {
                    connection.setFixedLengthStreamingMode(0);
                } else {
                    InputStreamEntity entity = (InputStreamEntity) ((HttpEntityEnclosingRequest) request).getEntity();
                    connection.setFixedLengthStreamingMode(entity.getContentLength());
                    OutputStream out = connection.getOutputStream();
                    entity.writeTo(out);
                    out.close();
                }
            }
            connection.getResponseCode();
            return connection;
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new DropboxException(e);
        }
    }

    private JSONObject executeJson(HttpRequestBase request) throws DropboxException {
        HttpURLConnection connection = execute(request);
        try {
            int status = connection.getResponseCode();
            String body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status != 200) {
                throw new DropboxServerException(status, body);
            }
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (IOException e) {
            throw new DropboxException(e);
        } catch (JSONException e) {
            throw new DropboxException(e);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            in.close();
        }
    }

    /** Reads at most limit bytes of the stream and reports the running count to the listener. */
    static class CountingStream extends FilterInputStream {
        private final long total;
        private final ProgressListener listener;
        private long remaining;
        private long done;

        CountingStream(InputStream in, long limit, long done, long total, ProgressListener listener) {
            super(in);
            this.remaining = limit;
            this.done = done;
            this.total = total;
            this.listener = listener;
        }

        @Override
        public int read() throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int b = super.read();
            if (b >= 0) {
                advance(1);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int n = super.read(buffer, offset, (int) Math.min(count, remaining));
            if (n > 0) {
                advance(n);
            }
            return n;
        }

        @Override
        public void close() {
            // the caller owns the underlying stream
        }

        private void advance(int n) {
            remaining -= n;
            done += n;
            if (listener != null) {
                listener.onProgress(done, total);
            }
        }
    }
}
