/*
 * Runs the connection screen and the main screen against an Apache SSHD server on 127.0.0.1. The
 * server serves a temporary home folder over SFTP and accepts only user bob with password secret.
 * Each test stores a network entry through insert, whose port is read from the running server, and
 * then opens ConnectionActivity with that entry's id. ScreenDriver steps tap rows, answer dialogs
 * and confirm result dialogs. The checks read the server's home folder directly, since the remote
 * root is that folder. After each test the server stops and ExecutionState's job list is cleared,
 * so no job is left for the next test.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.delete;
import static org.openintents.filemanager.ScreenDriver.newFolder;
import static org.openintents.filemanager.ScreenDriver.okResult;
import static org.openintents.filemanager.ScreenDriver.read;
import static org.openintents.filemanager.ScreenDriver.rename;
import static org.openintents.filemanager.ScreenDriver.tapFileAction;
import static org.openintents.filemanager.ScreenDriver.upload;
import static org.openintents.filemanager.ScreenDriver.waitFor;
import static org.openintents.filemanager.ScreenDriver.waitForRow;
import static org.openintents.filemanager.ScreenDriver.write;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.ExecutionState;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;

/** The connection screen against an SFTP server on 127.0.0.1: connect, list, download; a wrong password's word on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SftpConnectionTest {
    /**
     * A fresh root for each test holds the served home folder, the host key files and the local
     * upload folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SshServer server;
    private File home;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        // The download test compares against this exact text.
        Files.write(new File(home, "hello.txt").toPath(), "Hello over SFTP".getBytes(StandardCharsets.UTF_8));
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; insert reads it back with getPort after start.
        server.setPort(0);
        // The host key is generated into the file hostkey on first use, so each test's server has
        // its own key.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("hostkey")));
        // Only bob with secret authenticates; the wrong-password test stores "wrong" and is
        // refused here.
        server.setPasswordAuthenticator((user, password, session) -> "bob".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Sessions are rooted at home, so the remote path "/" is home and new File(home, name)
        // sees what the screen changed.
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        // Stops the server at once instead of waiting for open sessions.
        server.stop(true);
        // Jobs the test left must not leak into the next test, and the wrong-password test asserts
        // the list is empty.
        ExecutionState.getJobs().clear();
    }

    @Test
    public void connectListsAndDownloadsAFile() throws Exception {
        ConnectionActivity activity = open("secret");
        tapFileAction(activity, "hello.txt", 0); // download
        okResult(R.string.downloading_success);
        // The download lands in the public Downloads folder under its remote name.
        File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello.txt");
        assertEquals("Hello over SFTP", read(local));
    }

    @Test
    public void uploadRenameNewFolderAndDelete() throws Exception {
        ConnectionActivity activity = open("secret");
        File localDir = tmp.newFolder("local");
        Files.write(new File(localDir, "up.txt").toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        // Waits until the screen has connected and listed hello.txt before the upload is started
        // through the menu.
        waitForRow(activity, "hello.txt");
        upload(activity, new File(localDir, "up.txt"));
        assertEquals("uploaded", read(new File(home, "up.txt")));

        // Each helper confirms its result dialog before returning, so the file checks that follow
        // see the finished change.
        rename(activity, "hello.txt", "hi.txt");
        assertTrue(new File(home, "hi.txt").isFile());

        // Item 3 of the actions dialog is used for delete on this screen, followed by the
        // confirmation.
        delete(activity, "hi.txt", 3);
        assertFalse(new File(home, "hi.txt").exists());

        newFolder(activity, "made");
        assertTrue(new File(home, "made").isDirectory());
    }

    @Test
    public void wrongPasswordShowsTheConnectingErrorOnTheMainScreen() throws Exception {
        insert("wrong");
        FileManagerActivity main = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ExpandableListView menu = (ExpandableListView) main.getSupportFragmentManager().findFragmentById(R.id.main_menu_fragment).getView();
        // Group 2 is expanded so its first child has a flat position that can be clicked.
        menu.expandGroup(2); // networks
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        // The main screen started ConnectionActivity for a result, and that intent builds the
        // activity below.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class, open.intent).setup().get();
        // The failed login ends with the screen finishing, which waitFor polls for.
        waitFor(activity::isFinishing);
        assertTrue(ExecutionState.getJobs().isEmpty());
        // The result is handed back by hand because Robolectric does not deliver it; the main
        // screen then toasts connecting_error with the entry's name.
        shadowOf(main).receiveResult(open.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(main.getString(R.string.connecting_error, "local sftp"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerWhoseKeyChangedIsRefused() throws Exception {
        SimpleGeneratorHostKeyProvider before = new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("oldkey"));
        String line = "[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(before.loadKeys(null).iterator().next().getPublic());
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "known_hosts"), line + "\n");
        ConnectionActivity activity = open("secret");
        // The mismatch must end the screen rather than list files.
        waitFor(activity::isFinishing);
    }

    private ConnectionActivity open(String password) {
        // insert returns the stored row's id, which the screen receives as network_id.
        int id = insert(password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
                .putExtra("network_id", id).putExtra("network_name", "local sftp").putExtra("network_type", "SFTP");
        return Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
    }

    private int insert(String password) {
        NetworkSettings n = new NetworkSettings();
        n.setType(7);
        n.setName("local sftp");
        n.setServer("127.0.0.1");
        // The port is known only after start, so entries are stored after the server runs.
        n.setPort(server.getPort());
        n.setRemotePath("/");
        n.setUserName("bob");
        n.setPasswordRequired(true);
        n.setSave(true);
        n.setPassword(password);
        return NetworkStore.insert(RuntimeEnvironment.getApplication(), n);
    }
}
