/*
 * Drives the connection screen end to end against an Apache FtpServer started for each test on a
 * loopback port chosen by the system, with one user whose home is a fresh temporary folder seeded
 * with hello.txt. Each test stores network settings through insert or insertWithPath, then starts
 * ConnectionActivity with the stored id through open. It acts through ScreenDriver helpers and
 * checks the outcome in the server's home folder, the stored settings, the latest toast, or the
 * job map of ExecutionState. startServer must run before insert, because the port insert stores is
 * known only once the server listens. stopServer clears the job map so a session from one test is
 * not found by the next.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.delete;
import static org.openintents.filemanager.ScreenDriver.find;
import static org.openintents.filemanager.ScreenDriver.newFolder;
import static org.openintents.filemanager.ScreenDriver.okResult;
import static org.openintents.filemanager.ScreenDriver.popupItem;
import static org.openintents.filemanager.ScreenDriver.read;
import static org.openintents.filemanager.ScreenDriver.rename;
import static org.openintents.filemanager.ScreenDriver.tapFileAction;
import static org.openintents.filemanager.ScreenDriver.upload;
import static org.openintents.filemanager.ScreenDriver.waitFor;
import static org.openintents.filemanager.ScreenDriver.waitForRow;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ExecutionState;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;

/** The connection screen against an FTP server on 127.0.0.1: connect, list, download, upload, delete, disconnect, errors. */
@RunWith(RobolectricTestRunner.class)
public class FtpConnectionTest {
    /**
     * Each test gets its own folder, removed afterwards, so files written to home or to the local
     * upload folder never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created and started anew before every test, and stopped after it.
     */
    private FtpServer server;
    /**
     * The port the listener really bound, read back after start; it is 0 until then.
     */
    private int port;
    /**
     * The FTP user's root directory, so assertions can check server-side effects directly on local
     * files.
     */
    private File home;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        // The exact text "Hello over FTP" is what the download test expects to read back.
        Files.write(new File(home, "hello.txt").toPath(), "Hello over FTP".getBytes(StandardCharsets.UTF_8));
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Port 0 asks the system for any free port, so runs never clash over a fixed number; the
        // real number is read back once the server has started.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission is the user's only authority, and it is what lets the upload, delete,
        // rename and new-folder tests change files in home.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        // The user manager must be set on the factory before save, because save goes through
        // factory.getUserManager().
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // The cast is needed because the FtpServer interface exposes no listeners; getPort then
        // returns the bound port, not the 0 requested.
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @After
    public void stopServer() {
        server.stop();
        // Connections are kept in this static map keyed by network id, so clearing it keeps one
        // test's session from being reused by the next.
        ExecutionState.getJobs().clear();
    }

    @Test
    public void connectListsAndDownloadsAFile() throws Exception {
        ConnectionActivity activity = open(insert(port, "secret"));
        tapFileAction(activity, "hello.txt", 0); // download
        // The local file is read only after the success message, so the download has finished
        // before the assertion.
        okResult(R.string.downloading_success);
        // The download lands in the public Downloads folder under the same name, not inside the
        // test's temporary folder.
        File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello.txt");
        assertEquals("Hello over FTP", read(local));
    }

    @Test
    public void drawerOfTheConnectionScreenRefusesToDeleteTheActiveConnection() throws Exception {
        int id = insert(port, "secret");
        ConnectionActivity activity = open(id);
        // Waiting for the listing makes sure the session is connected, which is what makes this
        // connection the active one when the drawer tries to delete it.
        waitForRow(activity, "hello.txt");
        shadowOf(activity).clickMenuItem(android.R.id.home); // toggles the screen's drawer

        // The drawer's content is the view of the main_menu_fragment fragment, which is an
        // ExpandableListView.
        ExpandableListView menu = (ExpandableListView) activity.getSupportFragmentManager().findFragmentById(R.id.main_menu_fragment).getView();
        menu.expandGroup(2); // networks
        // Without idling, the expanded group's child rows are not laid out yet and getChildAt
        // would find nothing.
        ScreenDriver.idle();
        // getChildAt counts only visible views, so the flat position is shifted by the first
        // visible one; for example, flat position 5 with first visible 2 gives child 3.
        int row = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)) - menu.getFirstVisiblePosition();
        menu.getChildAt(row).findViewById(R.id.menu_row_menu_button).performClick();
        popupItem(R.id.menu_network_item_delete);
        assertEquals(activity.getString(R.string.could_not_delete_active_connection), ShadowToast.getTextOfLatestToast());
        // The refused delete must leave the stored row in place, not just show the toast.
        assertNotNull(NetworkStore.load(activity, id));
    }

    @Test
    public void uploadFromPickerThenDeleteAndDisconnect() throws Exception {
        int id = insert(port, "secret");
        ConnectionActivity activity = open(id);
        waitForRow(activity, "hello.txt");

        File localDir = tmp.newFolder("local");
        Files.write(new File(localDir, "up.txt").toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        // Along with the upload, the helper returns the picker intent the screen started, so its
        // action can be checked.
        Intent picker = upload(activity, new File(localDir, "up.txt")); // pick local files
        assertEquals("org.openintents.action.UPLOAD", picker.getAction());
        assertEquals("uploaded", read(new File(home, "up.txt")));

        delete(activity, "hello.txt", 3);
        assertFalse(new File(home, "hello.txt").exists());

        shadowOf(activity).clickMenuItem(26); // disconnect
        waitFor(activity::isFinishing);
        // Disconnecting must also remove the session from the job map, not only finish the screen.
        assertFalse(ExecutionState.getJobs().containsKey(id));
    }

    @Test
    public void renameThenNewFolder() throws Exception {
        ConnectionActivity activity = open(insert(port, "secret"));
        rename(activity, "hello.txt", "hi.txt");
        assertTrue(new File(home, "hi.txt").isFile());
        assertFalse(new File(home, "hello.txt").exists());

        newFolder(activity, "made");
        assertTrue(new File(home, "made").isDirectory());
    }

    @Test
    public void defaultPathFolderOpensThere() throws Exception {
        new File(home, "docs").mkdir();
        Files.write(new File(home, "docs/inner.txt").toPath(), new byte[1]);
        // The listing shows the contents of docs, so the stored remote path is used as the
        // starting folder.
        waitForRow(open(insertWithPath("/docs")), "inner.txt");
    }

    @Test
    public void missingDefaultPathFallsBackToRootAndIsSaved() throws Exception {
        int id = insertWithPath("/gone");
        waitForRow(open(id), "hello.txt");
        // When the stored path is gone, the screen lists the root and also writes "/" back into
        // the stored settings.
        assertEquals("/", NetworkStore.load(RuntimeEnvironment.getApplication(), id).getRemotePath());
    }

    /**
     * Stores the usual settings, then reloads the row and rewrites only its remote path, because
     * open takes just an id and the screen reads everything else from the store.
     */
    private int insertWithPath(String path) {
        int id = insert(port, "secret");
        NetworkSettings n = NetworkStore.load(RuntimeEnvironment.getApplication(), id);
        n.setRemotePath(path);
        NetworkStore.update(RuntimeEnvironment.getApplication(), n);
        return id;
    }

    @Test
    public void passwordNotSavedIsAskedForAndUsed() throws Exception {
        // The stored password "password" would be rejected by the server, so the listing that
        // finally appears proves the typed "secret" was used.
        int id = insert(port, "password");
        NetworkSettings n = NetworkStore.load(RuntimeEnvironment.getApplication(), id);
        n.setSave(false);
        NetworkStore.update(RuntimeEnvironment.getApplication(), n);
        ConnectionActivity activity = open(id);
        // Checking for an EditText tells the password dialog apart from any other alert that may
        // be the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && find(ShadowAlertDialog.getLatestAlertDialog(), EditText.class) != null); // the password dialog
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog, EditText.class).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRow(activity, "hello.txt");
    }

    @Test
    public void wrongPasswordEndsTheScreen() throws Exception {
        int id = insert(port, "wrong");
        ConnectionActivity activity = open(id);
        waitFor(activity::isFinishing);
        // A result code of 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); a failed login
        // must end the screen with it and leave no session behind.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertFalse(ExecutionState.getJobs().containsKey(id));
    }

    @Test
    public void refusedConnectionEndsTheScreen() throws Exception {
        // Binds a free port and closes it at once, leaving a port number that nothing listens on,
        // so the connection attempt is refused.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        int id = insert(closedPort, "secret");
        ConnectionActivity activity = open(id);
        waitFor(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertFalse(ExecutionState.getJobs().containsKey(id));
    }

    private static final int RESULT_OK = android.app.Activity.RESULT_OK;

    /**
     * Returns the id NetworkStore assigns; the password is stored and marked as saved so that the
     * screen logs in without asking.
     */
    private static int insert(int port, String password) {
        NetworkSettings n = new NetworkSettings();
        n.setType(2);
        n.setName("local ftp");
        n.setServer("127.0.0.1");
        n.setPort(port);
        n.setMode(1);
        n.setRemotePath("/");
        n.setUserName("alice");
        n.setPasswordRequired(true);
        n.setSave(true);
        n.setPassword(password);
        return NetworkStore.insert(RuntimeEnvironment.getApplication(), n);
    }

    /** Starts the screen as MainController.openNetwork does. */
    private static ConnectionActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
                .putExtra("network_id", id).putExtra("network_name", "local ftp").putExtra("network_type", "FTP");
        // setup() runs the activity through create, start and resume, so the returned screen has
        // already begun connecting.
        return Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
    }
}
