/*
 * The setup fills a 100-byte file with the values 0 to 99, so any byte range can be checked by
 * position. It stores network settings, registers a FolderSession for that id in ExecutionState's
 * job map, and starts ConnectionActivity. It then taps the one listed file, picks the first dialog
 * item and keeps the http URL of the resulting ACTION_VIEW intent. Each test then makes requests
 * to that URL through HttpURLConnection, or a raw socket, and checks status codes, headers and
 * body bytes. forgetSessions clears the job map, so the fake session is never found by a later
 * test.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.GridView;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.b1.android.filemanager.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.openintents.filemanager.network.NetworkFile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ExecutionState;
import unnamed.ExecutionThread;
import unnamed.NetCopyTask;
import unnamed.NetDeleteTask;
import unnamed.NetworkSession;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;

/**
 * "Open" on a remote file of a resumable share (NetGetOpenTask) and LocalHttpServer serving it to a viewer on
 * 127.0.0.1 with HTTP ranges. The share is a folder behind a minimal session registered as a connected one.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenRemoteFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * After setup, the byte at each offset equals the offset itself, so the expected bytes for a
     * range are simply copyOfRange on this array.
     */
    private final byte[] data = new byte[100];
    private String url;

    @Before
    public void openThroughTheConnectionScreen() throws Exception {
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File share = tmp.newFolder("share");
        Files.write(new File(share, "movie.bin").toPath(), data);
        Context app = RuntimeEnvironment.getApplication();
        NetworkSettings n = new NetworkSettings();
        n.setType(4);
        n.setName("share");
        n.setServer("127.0.0.1");
        n.setAnonymous(true);
        int id = NetworkStore.insert(app, n);
        // The id the store assigned is copied into the settings object before it goes to the
        // session, so both refer to the same stored row.
        n.setId(id);
        // The session is registered before the screen starts, so the screen finds a session that
        // reports itself connected for this id.
        ExecutionState.getJobs().put(id, new FolderSession(app, n, share));

        Intent intent = new Intent(app, ConnectionActivity.class)
                .putExtra("network_id", id).putExtra("network_name", "share").putExtra("network_type", "SMB");
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.file_list);
        // The listing arrives asynchronously, so the tap waits until the adapter has at least one
        // row.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // open
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        url = view.getData().toString();
        // The viewer gets a loopback http URL ending in the file name, not the share's own
        // location.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/movie.bin"));
    }

    @After
    public void forgetSessions() {
        // The job map is static, so the fake session would otherwise survive into the next test.
        ExecutionState.getJobs().clear();
    }

    @Test
    public void servesWholeFileAndSingleRanges() throws Exception {
        HttpURLConnection whole = get(null, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("bytes", whole.getHeaderField("Accept-Ranges"));
        assertArrayEquals(data, body(whole));

        // Range ends are inclusive, so bytes=10-19 is 10 bytes, with values 10 through 19.
        HttpURLConnection middle = get("Range", "bytes=10-19");
        assertEquals(206, middle.getResponseCode());
        assertEquals("bytes 10-19/100", middle.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 10, 20), body(middle));

        // A suffix range counts from the end: -30 on 100 bytes yields offsets 70 to 99.
        HttpURLConnection tail = get("Range", "bytes=-30");
        assertEquals(206, tail.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(data, 70, 100), body(tail));

        // An end beyond the file is cut to the last byte, so 90-500 becomes 90-99, as the
        // Content-Range shows.
        HttpURLConnection open = get("Range", "bytes=90-500");
        assertEquals("bytes 90-99/100", open.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 90, 100), body(open));
    }

    @Test
    public void answersPreconditionsAndBadRanges() throws Exception {
        // The ETag is taken from a plain 200 response, so the conditional request below matches
        // the current file.
        String etag = get(null, null).getHeaderField("ETag");
        try (Socket raw = new Socket("127.0.0.1", new URL(url).getPort())) { // a 304 carries no body
            // Connection: close makes the server close the socket after its answer, so reading to
            // end of stream returns; the trailing blank line shows that nothing follows the
            // headers.
            raw.getOutputStream().write(("GET / HTTP/1.1\r\nIf-None-Match: " + etag + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            String answer = new String(ByteStreams.toByteArray(raw.getInputStream()), StandardCharsets.US_ASCII);
            assertTrue(answer, answer.startsWith("HTTP/1.1 304") && answer.endsWith("\r\n\r\n"));
        }
        assertEquals(412, get("If-Match", "\"other\"").getResponseCode());
        HttpURLConnection beyond = get("Range", "bytes=100-");
        // A start at offset 100 equals the size, so no byte can be served: 416, with "*" in place
        // of a range.
        assertEquals(416, beyond.getResponseCode());
        assertEquals("bytes */100", beyond.getHeaderField("Content-Range"));
    }

    @Test
    public void aFileGoneFromTheShareIsAnErrorNotContent() throws Exception {
        assertEquals(200, get(null, null).getResponseCode()); // the size is known from here on
        assertTrue(new File(tmp.getRoot(), "share/movie.bin").delete());
        // Once the file is gone from the share, the server answers with a 500 error rather than an
        // empty or partial body.
        assertEquals(500, get(null, null).getResponseCode());
    }

    /**
     * Only builds the request; the connection is made on the first call that reads the response,
     * such as getResponseCode.
     */
    private HttpURLConnection get(String header, String value) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (header != null) c.setRequestProperty(header, value);
        return c;
    }

    /**
     * Reads the whole body and closes the stream.
     */
    private static byte[] body(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return ByteStreams.toByteArray(in);
        }
    }

    /** A connected share whose files are those of a local folder; only listing, size and reading are used. */
    static class FolderSession extends NetworkSession {
        private final File root;

        FolderSession(Context context, NetworkSettings settings, File root) {
            super(null, context, settings);
            this.root = root;
        }

        @Override public Cursor queryFiles(Uri uri, String[] projection, String selection, String[] args, String sort) throws IOException {
            NetworkFile f = new NetworkFile("movie.bin", "", true);
            f.setSize(new File(root, "movie.bin").length());
            // Always returns the single movie.bin entry, whatever folder the URI asks for, with
            // its size taken from disk; the network_path and parent_path parameters are passed
            // through from the URI.
            return buildCursor(Collections.singletonList(f), projection, false, uri.getQueryParameter("network_path"), uri.getQueryParameter("parent_path"), null);
        }
        @Override public long getFileSize(String path, String name) { return new File(root, name).length(); }
        @Override public InputStream openInputStream(long start, Long end, String path, String name) throws IOException {
            // The slice length end - start makes end exclusive: a start of 10 with an end of 20
            // yields bytes 10 to 19.
            return com.google.common.io.Files.asByteSource(new File(root, name)).slice(start, end - start).openStream();
        }
        @Override public boolean supportsResume() { return true; }
        /**
         * Connection and login calls always report success, so the session stays connected; the
         * remaining overrides return fixed values.
         */
        @Override public boolean connect() { return true; }
        @Override public boolean login(String password) { return true; }
        @Override public boolean logout() { return true; }
        @Override public boolean disconnect() { return true; }
        @Override public boolean isConnected() { return true; }
        @Override public boolean exists(String path, String name) { return true; }
        @Override public boolean isFile(String path, String name) { return false; }
        @Override public String resolveSymlink(String path) { return null; }
        @Override public boolean rename(String path, String name, String newName) { return false; }
        @Override public boolean transferJob(NetCopyTask job, ExecutionThread thread) { return false; }
        @Override public boolean deleteJob(NetDeleteTask job, ExecutionThread thread) { return false; }
        @Override public String createDir(String path, String dir) { return null; }
        @Override public String getAuthToken(String password) { return null; }
        @Override public String getServerKey(String parameters) { return null; }
    }
}
