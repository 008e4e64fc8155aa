/*
 * Maps the file manager's network-session operations onto an id-based cloud REST API, leaving
 * endpoints, JSON mapping and token refresh to subclasses through the abstract hooks. Paths become
 * ids either by getFileId, when the last part carries one after a NUL, or by idOf walking
 * listFolder down from rootId; itemOf then fetches the metadata. JSON calls go through call and
 * content reads through openContent, and both send the stored bearer token and retry once after
 * refreshTokens on a 401. Transfers recurse over folders and share a one-element done counter and
 * a precomputed total to drive progress, and openInputStream keeps its connection in download
 * until resetSession ends it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteStreams;

import org.json.JSONException;
import org.json.JSONObject;
import org.openintents.filemanager.network.NetworkFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * Session over a cloud REST API that names items by id (Google Drive, Box). As with 4shared and
 * OneDrive, the id rides in the name after a NUL, "name\0id", so paths handed back by the listing
 * lead straight to their item; a path without ids is resolved folder name by folder name. The
 * access token comes from the stored settings and is renewed once when a call answers 401.
 */
public abstract class RestCloudSession extends BaseNetworkTask {

    /** One file or folder of the cloud. */
    protected static class Item {
        /**
         * toNetworkFile appends this id after the NUL in the listed name, so later paths resolve
         * without a listing.
         */
        String id;
        String name;
        /**
         * Folders are listed into by remoteSize, download and idOf, and toNetworkFile reports
         * their size as 0.
         */
        boolean folder;
        long size;
        long date;
        /**
         * Starts as true; toNetworkFile turns it into the permissions "rw" or "r-".
         */
        boolean writable = true;
    }

    /** The open download of openInputStream, dropped by resetSession. */
    private HttpURLConnection download;

    public RestCloudSession(ExecutionThread thread, Context context, NetworkSettings settings) {
        super(thread, context, settings);
    }

    /**
     * The id idOf starts its walk from, and the id getFileId returns for a null, empty or "/"
     * path.
     */
    protected abstract String rootId();

    /**
     * Used by idOf to match names, by remoteSize and download to recurse, and by queryFiles for
     * the listing itself.
     */
    protected abstract List<Item> listFolder(String folderId) throws IOException;

    /** The URL of the item's metadata. */
    protected abstract String itemUrl(String id);

    /** The URL of the item's content. */
    protected abstract String contentUrl(String id);

    /** The item a metadata reply describes. */
    protected abstract Item toItem(JSONObject json);

    /**
     * length is the local file's length, and the stream handed in advances the shared progress
     * counter as it is read.
     */
    protected abstract void uploadContent(String parentId, String name, InputStream in, long length) throws IOException;

    /** Creates the folder and returns its id. */
    protected abstract String createFolder(String parentId, String name) throws IOException;

    protected abstract void renameItem(Item item, String newName) throws IOException;

    protected abstract void deleteItem(Item item) throws IOException;

    /** A link others can open the item with. */
    protected abstract String shareLink(Item item) throws IOException;

    /**
     * login and getAuthToken call this, and login only needs it not to throw, so it doubles as a
     * check that the token is accepted.
     */
    protected abstract String accountName() throws IOException;

    /** Gets a new access token and stores it; false when that is not possible. */
    protected abstract boolean refreshTokens() throws IOException;

    // ---------------------------------------------------------------- HTTP

    protected static String encode(String s) {
        try {
            // URLEncoder writes a space as "+" in form style; replacing it gives "%20", so "a b"
            // becomes "a%20b". A literal "+" was already encoded as "%2B", so the replacement does
            // not touch it.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present on the JVM, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** The item with this id, or null when there is none. */
    protected Item getItem(String id) throws IOException {
        try {
            return toItem(call("GET", itemUrl(id), null));
        } catch (IOException e) {
            // checkStatus writes ", with reply code: 404" into the message and connectError keeps
            // it unchanged, so a missing item is told apart from other failures by this text.
            if (e.getMessage() != null && e.getMessage().contains("reply code: 404")) {
                return null;
            }
            throw e;
        }
    }

    /** Opens the content from offset "from" up to, not including, "to" (to the end when null). */
    protected HttpURLConnection openContent(String id, long from, Long to) throws IOException {
        try {
            HttpURLConnection conn = openRange(id, from, to);
            // A 401 gets one token refresh and a fresh connection, and the first connection is
            // dropped before reopening. If refreshTokens returns false, checkStatus throws the 401
            // session error.
            if (conn.getResponseCode() == 401 && refreshTokens()) {
                conn.disconnect();
                conn = openRange(id, from, to);
            }
            checkStatus(conn);
            return conn;
        } catch (IOException e) {
            // Both a failed connect and a checkStatus error land here; connectError leaves the
            // latter as it is.
            throw connectError(e);
        }
    }

    /** A failure without a reply (no connection) as the session error; session errors stay. */
    protected static IOException connectError(IOException e) {
        // A message already holding errorPrefix passes through unchanged; anything else, such as
        // an UnknownHostException, is wrapped in the connect message with the original kept as
        // cause.
        return e.getMessage() != null && e.getMessage().contains(errorPrefix) ? e
                : new IOException(errorPrefix + "Cannot connect to remote server.", e);
    }

    private HttpURLConnection openRange(String id, long from, Long to) throws IOException {
        HttpURLConnection conn = open("GET", contentUrl(id));
        // "to" is exclusive while HTTP ranges are inclusive, so from 100 and to 200 send
        // "bytes=100-199". With no end and offset 0 no header is sent and the whole content is
        // read.
        if (to != null) {
            conn.setRequestProperty("Range", "bytes=" + from + "-" + (to - 1));
        } else if (from > 0) {
            conn.setRequestProperty("Range", "bytes=" + from + "-");
        }
        return conn;
    }

    protected HttpURLConnection open(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // The token is read from the settings on every open, so the retry after refreshTokens
        // sends whatever token is stored at that moment.
        conn.setRequestProperty("Authorization", "Bearer " + network.getAccessToken());
        conn.setRequestProperty("Accept", "application/json");
        return conn;
    }

    /**
     * Sends the call (with a JSON body when body is not null) and returns the JSON reply. A 401 is
     * answered by one token refresh and a second try; any other error status throws.
     */
    protected JSONObject call(String method, String url, JSONObject body) throws IOException {
        // The loop runs at most twice: only attempt 0 may continue, so a second 401 falls through
        // to checkStatus and throws.
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection conn = open(method, url);
            try {
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(body.toString().getBytes("UTF-8"));
                    os.close();
                }
                int code = conn.getResponseCode();
                if (code == 401 && attempt == 0 && refreshTokens()) {
                    // continue still runs the finally block, so the first connection is
                    // disconnected before the retry opens a new one and writes the body again.
                    continue;
                }
                checkStatus(conn);
                // readJson closes the stream, and an empty reply body becomes an empty JSONObject.
                return readJson(conn.getInputStream());
            } catch (IOException e) {
                // The session error thrown by checkStatus keeps its message here; only errors
                // without errorPrefix are rewritten.
                throw connectError(e);
            } finally {
                conn.disconnect();
            }
        }
    }

    /** Throws the session error that matches the reply status, if it is not a success. */
    protected void checkStatus(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Any 2xx passes. Otherwise the raw error body is appended, so a 404 gives "...The
        // specified path is invalid., with reply code: 404 ...", the text getItem looks for.
        if (code >= 200 && code < 300) {
            return;
        }
        InputStream err = conn.getErrorStream();
        String detail = err == null ? "" : readText(err);
        throw new IOException(errorPrefix + statusMessage(code) + ", with reply code: " + code + " " + detail);
    }

    /** The session text for an HTTP error status. */
    static String statusMessage(int code) {
        String message;
        // Codes without a case here, such as 500, fall to the generic connection message.
        switch (code) {
        case 401:
            message = "Bad or expired access token.";
            break;
        case 403:
            message = "Not enough permissions.";
            break;
        case 404:
            message = "The specified path is invalid.";
            break;
        case 409:
            message = "Cannot create a file when that file already exists.";
            break;
        case 413:
            message = "Invalid file size.";
            break;
        case 507:
            message = "Insufficient storage space on server or file busy.";
            break;
        default:
            message = "Connection error occured.";
        }
        return message;
    }

    /** Posts the form to the URL (a token endpoint); the caller reads the reply and disconnects. */
    protected static HttpURLConnection postForm(String url, String form) throws IOException {
        // Unlike open, no Authorization header is set, so any credentials have to travel in the
        // form.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = conn.getOutputStream();
        os.write(form.getBytes("UTF-8"));
        os.close();
        return conn;
    }

    protected static String readText(InputStream in) throws IOException {
        try {
            // The "\A" delimiter matches only at the start of input, so next returns the whole
            // stream as one token; an empty stream has no token and gives "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            // The stream is closed even when reading fails, so callers get it consumed and closed
            // either way.
            in.close();
        }
    }

    protected static JSONObject readJson(InputStream in) throws IOException {
        String text = readText(in);
        try {
            // A blank reply becomes an empty object instead of a parse error, while invalid JSON
            // becomes a session error.
            return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(errorPrefix + "Connection error occured.", e);
        }
    }

    // ---------------------------------------------------------------- paths

    /** The id after the NUL of the last path part, the root id for "" and "/", else null. */
    public String getFileId(String path) {
        if (Strings.isNullOrEmpty(path) || path.equals("/")) {
            return rootId();
        }
        // Only the last part is looked at: "Docs\0a1/Report\0b2" gives "b2", while
        // "Docs\0a1/Report" gives null and is left to idOf.
        String name = JobExecutor2.baseName(path);
        int index = name.indexOf('\0');
        return index == -1 ? null : name.substring(index + 1);
    }

    /** Like getFileId, resolving a path without ids folder name by folder name (null: not found). */
    protected String idOf(String path) throws IOException {
        String id = getFileId(path);
        if (id != null) {
            return id;
        }
        String current = rootId();
        // The walk starts at the root. A part carrying an id jumps straight to it, and a plain
        // part costs one listFolder call. "Docs/Report" lists the root to find Docs, then lists
        // Docs to find Report.
        for (String part : path.split("/")) {
            // Empty parts from leading, trailing or doubled slashes are skipped.
            if (part.isEmpty()) {
                continue;
            }
            int index = part.indexOf('\0');
            if (index != -1) {
                current = part.substring(index + 1);
                continue;
            }
            String found = null;
            for (Item item : listFolder(current)) {
                // Names match case-insensitively, and the first hit wins when several children
                // differ only in case.
                if (item.name.equalsIgnoreCase(part)) {
                    found = item.id;
                    break;
                }
            }
            if (found == null) {
                // The first name not found ends the walk with null, and callers turn that into the
                // invalid-path error.
                return null;
            }
            current = found;
        }
        return current;
    }

    private Item itemOf(String dir, String name) throws IOException {
        // A name carrying its id resolves by itself and ignores dir; a plain name is joined to
        // dir, unless dir is null or empty.
        String path = name.indexOf('\0') != -1 || Strings.isNullOrEmpty(dir) ? name : dir + "/" + name;
        String id = idOf(path);
        // An unresolved path and a 404 on the metadata both end in the same invalid-path error.
        Item item = id == null ? null : getItem(id);
        if (item == null) {
            throw new IOException(errorPrefix + "The specified path is invalid.");
        }
        return item;
    }

    private NetworkFile toNetworkFile(Item item, String dir) {
        // The NUL-joined name is what later reaches getFileId and itemOf, so the id has to be
        // appended here.
        NetworkFile f = new NetworkFile(item.name + '\0' + item.id, dir, !item.folder);
        f.setSize(item.folder ? 0 : item.size);
        f.setDate(item.date);
        f.setPermissions(item.writable ? "rw" : "r-");
        f.setHasLink(1);
        return f;
    }

    // ---------------------------------------------------------------- session

    @Override
    public boolean connect() throws IOException {
        // Only the stored settings are checked and no request is made; either token is enough.
        return !Strings.isNullOrEmpty(network.getAccessToken()) || !Strings.isNullOrEmpty(network.getRefreshToken());
    }

    @Override
    public boolean login(String password) throws IOException {
        // The reply is discarded, and the call serves to fail with a session error when the token
        // is refused.
        accountName();
        return true;
    }

    @Override
    public boolean logout() throws IOException {
        return true;
    }

    @Override
    public boolean disconnect() throws IOException {
        return true;
    }

    @Override
    public boolean isConnected() throws IOException {
        return true;
    }

    @Override
    public boolean rename(String path, String name, String newName) throws IOException {
        renameItem(itemOf(path, name), newName);
        return true;
    }

    @Override
    public String createDir(String path, String dir) throws IOException {
        String parentId = idOf(path);
        if (parentId == null) {
            throw new IOException(errorPrefix + "The specified path is invalid.");
        }
        // The new folder comes back as its name plus its id, the same form the listing produces.
        return dir + '\0' + createFolder(parentId, dir);
    }

    @Override
    public boolean isFile(String currentPath, String filename) throws IOException {
        return !itemOf(currentPath, filename).folder;
    }

    @Override
    public boolean exists(String currentPath, String filename) throws IOException {
        // Joins the path the same way itemOf does, but a missing item gives false instead of
        // throwing.
        String path = filename.indexOf('\0') != -1 || Strings.isNullOrEmpty(currentPath) ? filename : currentPath + "/" + filename;
        String id = idOf(path);
        return id != null && getItem(id) != null;
    }

    @Override
    public String resolveSymlink(String path) throws IOException {
        // With a null dir, itemOf resolves path on its own, from the root or by its id.
        return shareLink(itemOf(null, path));
    }

    /** The account's display name; a token handed in replaces the stored one first. */
    @Override
    public String getAuthToken(String accessToken) throws IOException {
        // A null or empty token leaves the stored one in place.
        if (!Strings.isNullOrEmpty(accessToken)) {
            network.setAccessToken(accessToken);
        }
        return accountName();
    }

    @Override
    public String getServerKey(String parameters) throws IOException {
        return null;
    }

    @Override
    public long getFileSize(String path, String name) throws IOException {
        // For a folder this is whatever toItem read, not a sum of its contents.
        return itemOf(path, name).size;
    }

    @Override
    public InputStream openInputStream(long offset, Long end, String path, String file) throws IOException {
        // The connection is kept in download so resetSession can disconnect it.
        download = openContent(itemOf(path, file).id, offset, end);
        return download.getInputStream();
    }

    @Override
    public void resetSession() throws IOException {
        // super runs first; the open download is then disconnected and cleared, so a second reset
        // does nothing more.
        super.resetSession();
        if (download != null) {
            download.disconnect();
            download = null;
        }
    }

    @Override
    public boolean deleteJob(NetDeleteTask job, ExecutionThread notification) throws IOException {
        List<String> names = job.getSources();
        int done = 0;
        for (String name : names) {
            // Cancellation is checked before each item, so items already deleted stay deleted when
            // the job stops.
            notification.checkCancelled();
            deleteItem(itemOf(job.getTarget(), name));
            done++;
            // Progress is the share of items done, in integer math: 2 of 3 gives 66.
            notification.setProgress(done * 100 / names.size());
        }
        return true;
    }

    /** Downloads when the target id is 0 (local), uploads when the source id is 0. */
    @Override
    public boolean transferJob(NetCopyTask job, ExecutionThread notification) throws IOException {
        // An id of 0 marks the local side. When neither id is 0, nothing moves and true is still
        // returned.
        if (job.getTargetId() == 0) {
            List<Item> items = Lists.newArrayList();
            for (String name : job.getSources()) {
                items.add(itemOf(job.getSourcePath(), name));
            }
            // The total is summed before any byte moves, listing every remote folder recursively,
            // so progress is a percentage of the whole job.
            long total = remoteSize(items);
            // done is a one-element array so the recursive calls and the anonymous processor
            // update one shared counter.
            download(notification, items, new File(job.getTarget()), new long[] {0}, total);
        } else if (job.getSourceId() == 0) {
            File[] files = new File[job.getSources().size()];
            for (int i = 0; i < files.length; i++) {
                files[i] = new File(job.getSourcePath(), job.getSources().get(i));
            }
            // The target folder must resolve before local sizes are counted.
            String parentId = idOf(job.getTarget());
            if (parentId == null) {
                throw new IOException(errorPrefix + "The specified path is invalid.");
            }
            long total = FileUtils.calculateSize(files, notification);
            upload(notification, files, parentId, new long[] {0}, total);
        }
        return true;
    }

    private long remoteSize(List<Item> items) throws IOException {
        long size = 0;
        for (Item item : items) {
            // Folders count as the sum of their children, one listFolder call per folder.
            size += item.folder ? remoteSize(listFolder(item.id)) : item.size;
        }
        return size;
    }

    private void download(final ExecutionThread thread, List<Item> items, File targetDir, final long[] done,
            final long total) throws IOException {
        for (Item item : items) {
            thread.checkCancelled();
            // A server-supplied name with a slash, or "." or "..", would place the file outside
            // targetDir, so it is rejected before any File is built.
            if (item.name.indexOf('/') >= 0 || ".".equals(item.name) || "..".equals(item.name)) {
                throw new IOException(errorPrefix + "The specified path is invalid.");
            }
            File target = new File(targetDir, item.name);
            if (item.folder) {
                // The local folder comes from createUniqueFolder, and the children are downloaded
                // into the folder it returns, with the same counter and total.
                File folder = FolderCreator.createUniqueFolder(target, FileManagerNameResolver.INSTANCE);
                download(thread, listFolder(item.id), folder, done, total);
                continue;
            }
            PartialFileWriter writer = new PartialFileWriter(target, FileManagerNameResolver.INSTANCE);
            try {
                // Bytes go to the writer's part file. commit runs only after the whole body is
                // copied and both the connection and the stream are closed; close runs in every
                // case.
                final OutputStream out = new FileOutputStream(writer.getPartFile());
                HttpURLConnection conn;
                try {
                    conn = openContent(item.id, 0, null);
                } catch (IOException e) {
                    // The inner finally does not cover a failed open, so the part file's stream is
                    // closed here before rethrowing.
                    out.close();
                    throw e;
                }
                try {
                    ByteStreams.readBytes(conn.getInputStream(), new ByteProcessor<Long>() {
                        @Override
                        public boolean processBytes(byte[] buf, int off, int len) throws IOException {
                            out.write(buf, off, len);
                            done[0] += len;
                            // A zero total, as for empty files only, skips progress and so avoids
                            // dividing by zero; 512 done of 2048 gives 25.
                            if (total > 0) {
                                thread.setProgress((int) (done[0] * 100 / total));
                            }
                            return true;
                        }

                        @Override
                        public Long getResult() {
                            return done[0];
                        }
                    });
                } finally {
                    conn.disconnect();
                    out.close();
                }
                writer.commit();
            } finally {
                writer.close();
            }
        }
    }

    private void upload(final ExecutionThread thread, File[] files, String parentId, final long[] done,
            final long total) throws IOException {
        for (File file : files) {
            thread.checkCancelled();
            if (file.isDirectory()) {
                // The remote folder is created first, and the local folder's contents then upload
                // under its new id.
                String folderId = createFolder(parentId, file.getName());
                upload(thread, FileUtils.listFilesOrThrow(file), folderId, done, total);
                continue;
            }
            // Wraps the file so every byte the subclass reads for sending advances the shared
            // counter; progress follows reading, not the server's acknowledgment.
            InputStream in = new FilterInputStream(new FileInputStream(file)) {
                @Override
                public int read(byte[] buffer, int offset, int count) throws IOException {
                    int n = super.read(buffer, offset, count);
                    // -1 at end of stream and a 0-byte read add nothing.
                    if (n > 0) {
                        advance(n);
                    }
                    return n;
                }

                @Override
                public int read() throws IOException {
                    int b = super.read();
                    if (b >= 0) {
                        advance(1);
                    }
                    return b;
                }

                private void advance(int n) {
                    done[0] += n;
                    if (total > 0) {
                        thread.setProgress((int) (done[0] * 100 / total));
                    }
                }
            };
            try {
                uploadContent(parentId, file.getName(), in, file.length());
            } finally {
                // Closing the wrapper also closes the FileInputStream, even when the upload fails.
                in.close();
            }
        }
    }

    /** Lists network_path like the other sessions: waits for a running job, errors go into the cursor. */
    @Override
    public Cursor queryFiles(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) throws IOException {
        // Polls once a second while a job runs, and an interrupt ends the query with null instead
        // of a cursor.
        while (jobRunning) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return null;
            }
        }
        String path = uri.getQueryParameter("network_path");
        String parentPath = uri.getQueryParameter("parent_path");
        boolean multiSelect = Boolean.parseBoolean(uri.getQueryParameter("multi_select"));
        String sortBy = uri.getQueryParameter("sort_by");
        boolean ascending = Boolean.parseBoolean(uri.getQueryParameter("sort_in_ascending_mode"));
        List<NetworkFile> files = Lists.newArrayList();
        try {
            String folderId = idOf(path);
            if (folderId == null) {
                throw new IOException(errorPrefix + "The specified path is invalid.");
            }
            // Done after idOf, so folderId is known; "/Docs/" becomes "/Docs" plus NUL, the id and
            // "/".
            if (getFileId(path) == null) {
                // a path resolved by names gets the id on its last part
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                path = path + '\0' + folderId + "/";
            }
            for (Item item : listFolder(folderId)) {
                // Children take parentPath as their directory, not the network path being listed.
                files.add(toNetworkFile(item, parentPath));
            }
            FileSorter.sort(files, sortBy, ascending);
            return buildCursor(files, projection, multiSelect, path, parentPath, null);
        } catch (Exception e) {
            return buildCursor(files, projection, multiSelect, path, parentPath,
                    e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }
}
