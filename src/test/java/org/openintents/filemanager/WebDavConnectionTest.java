/*
 * Drives the connection screen against a real WebDAV server process that each test starts on the
 * loopback interface, serving a fresh home folder, and stops afterwards. startServer seeds a fixed
 * 70000-byte file, launches the server and reads its port from the log. open then stores a
 * connection for that port and launches the screen with its id. The first test checks each file
 * action against the bytes in the served folder; the other two kill the server mid-session to
 * check how errors are handled.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.delete;
import static org.openintents.filemanager.ScreenDriver.newFolder;
import static org.openintents.filemanager.ScreenDriver.okResult;
import static org.openintents.filemanager.ScreenDriver.rename;
import static org.openintents.filemanager.ScreenDriver.tapFileAction;
import static org.openintents.filemanager.ScreenDriver.upload;
import static org.openintents.filemanager.ScreenDriver.waitFor;
import static org.openintents.filemanager.ScreenDriver.waitForRow;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.b1.android.filemanager.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ExecutionState;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;

/** The connection screen against a WebDAV server on 127.0.0.1 (Debian's rclone serve webdav, started here). */
@RunWith(RobolectricTestRunner.class)
public class WebDavConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process server;
    /**
     * Stays zero until the server's log reports the port it bound, and the startup loop spins on
     * that.
     */
    private int port;
    private File home;
    private final byte[] data = new byte[70000];

    @Before
    public void startServer() throws Exception {
        // A fixed seed gives the same file content in every run, so byte comparisons are
        // repeatable.
        new Random(7).nextBytes(data);
        home = tmp.newFolder("home");
        Files.write(new File(home, "hello.bin").toPath(), data);
        // Port 0 lets the system pick a free port. The server's stderr is merged into stdout so
        // the startup line is found in one stream, and its config file is placed in the temporary
        // folder.
        server = new ProcessBuilder("rclone", "serve", "webdav", home.getPath(), "--addr", "127.0.0.1:0",
                "--user", "alice", "--pass", "secret", "--config", new File(tmp.getRoot(), "rclone.conf").getPath())
                .redirectErrorStream(true).start();
        BufferedReader log = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Pattern started = Pattern.compile("started on http://127\\.0\\.0\\.1:(\\d+)/");
        while (port == 0) {
            String line = log.readLine();
            if (line == null) throw new AssertionError("rclone did not start");
            Matcher m = started.matcher(line);
            if (m.find()) port = Integer.parseInt(m.group(1));
        }
        // Keeps draining the server's output after startup so the process does not stall once the
        // pipe's buffer fills; read errors at shutdown are ignored.
        new Thread(() -> { try { while (log.readLine() != null) { } } catch (Exception e) { } }).start();
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        // Waiting for exit makes sure the process is gone before the next test, and clearing the
        // job list stops jobs from this test carrying over.
        server.waitFor();
        ExecutionState.getJobs().clear();
    }

    @Test
    public void listDownloadOpenUploadRenameDeleteAndNewFolder() throws Exception {
        ConnectionActivity activity = open();
        tapFileAction(activity, "hello.bin", 1); // download
        okResult(R.string.downloading_success);
        File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello.bin");
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));

        tapFileAction(activity, "hello.bin", 0); // open: LocalHttpServer reads a range of it
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Opening the file starts an activity whose data is a local HTTP URL, and the test
        // connects to that URL directly.
        HttpURLConnection range = (HttpURLConnection) new URL(shadowOf(activity).getNextStartedActivity().getData().toString()).openConnection();
        range.setRequestProperty("Range", "bytes=1000-1999");
        // HTTP ranges are inclusive, so bytes 1000-1999 are 1000 bytes, matching copyOfRange(1000,
        // 2000) with its exclusive end; 206 means only that part was sent.
        assertEquals(206, range.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(data, 1000, 2000), ByteStreams.toByteArray(range.getInputStream()));

        File localDir = tmp.newFolder("local");
        // The upload is the first 30000 bytes of the same data, so a truncated or wrong transfer
        // fails the comparison with the served copy.
        byte[] up = Arrays.copyOf(data, 30000);
        Files.write(new File(localDir, "up.bin").toPath(), up);
        upload(activity, new File(localDir, "up.bin"));
        assertArrayEquals(up, Files.readAllBytes(new File(home, "up.bin").toPath()));

        rename(activity, "hello.bin", "hi there.bin");
        assertTrue(new File(home, "hi there.bin").isFile());

        delete(activity, "hi there.bin", 4);
        assertFalse(new File(home, "hi there.bin").exists());

        newFolder(activity, "made");
        assertTrue(new File(home, "made").isDirectory());
    }

    @Test
    public void aListingWhoseServerHasGoneShowsTheWordAndTheScreenStays() throws Exception {
        ConnectionActivity activity = open();
        waitForRow(activity, "hello.bin");
        // Killing the server and waiting for it to exit before refreshing ensures the listing
        // request finds nothing listening.
        server.destroy();
        server.waitFor();
        shadowOf(activity).clickMenuItem(23); // refresh
        waitFor(() -> activity.getString(R.string.cannot_connect_to_server).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aListingBelowTheTopWhoseServerHasGoneIsRetriedOnceOnly() throws Exception {
        new File(home, "sub").mkdir();
        ScreenDriver.write(new File(home, "sub/inner.txt"), "x");
        ConnectionActivity activity = open();
        tapFileAction(activity, "sub", -1); // opens the folder
        waitForRow(activity, "inner.txt");
        server.destroy();
        server.waitFor();
        shadowOf(activity).clickMenuItem(23); // refresh
        waitFor(() -> activity.getString(R.string.cannot_connect_to_server).equals(ShadowToast.getTextOfLatestToast()));
        // About one second of idling lets the single retry run and fail.
        for (int i = 0; i < 40; i++) { ScreenDriver.idle(); Thread.sleep(25); } // the one retry fails too
        // Counting the toasts, idling another second and comparing again shows that nothing
        // further happens; another failed attempt that showed a toast would raise the count.
        int shown = ShadowToast.shownToastCount();
        for (int i = 0; i < 40; i++) { ScreenDriver.idle(); Thread.sleep(25); }
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    /**
     * Stores a connection with a saved password for the running server's port, then launches the
     * connection screen with the stored id and display extras; setup() takes the activity through
     * create, start and resume.
     */
    private ConnectionActivity open() {
        NetworkSettings n = new NetworkSettings();
        n.setType(3);
        n.setName("local dav");
        n.setServer("127.0.0.1");
        n.setPort(port);
        n.setRemotePath("/");
        n.setUserName("alice");
        n.setPasswordRequired(true);
        n.setSave(true);
        n.setPassword("secret");
        int id = NetworkStore.insert(RuntimeEnvironment.getApplication(), n);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
                .putExtra("network_id", id).putExtra("network_name", "local dav").putExtra("network_type", "WebDAV");
        return Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
    }
}
