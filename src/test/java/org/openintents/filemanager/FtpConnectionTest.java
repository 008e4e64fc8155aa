package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ExecutionState;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;

/** The connection screen against an FTP server on 127.0.0.1: connect, list, download, upload, delete, disconnect, errors. */
@RunWith(RobolectricTestRunner.class)
public class FtpConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FtpServer server;
    private int port;
    private File home;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        Files.write(new File(home, "hello.txt").toPath(), "Hello over FTP".getBytes(StandardCharsets.UTF_8));
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void connectListsAndDownloadsAFile() throws Exception {
        ConnectionActivity activity = open(insert(port, "secret"));
        int position = waitForRow(activity, "hello.txt");

        GridView grid = (GridView) activity.findViewById(R.id.file_list);
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // download
        final File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return local.isFile() && new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8).equals("Hello over FTP");
            }
        });
    }

    @Test
    public void uploadFromPickerThenDeleteAndDisconnect() throws Exception {
        int id = insert(port, "secret");
        ConnectionActivity activity = open(id);
        waitForRow(activity, "hello.txt");

        File localDir = tmp.newFolder("local");
        Files.write(new File(localDir, "up.txt").toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        Intent picked = new Intent().putExtra("current_directory", localDir.getPath())
                .putStringArrayListExtra("selectedListItems", new ArrayList<>(Collections.singletonList("up.txt")));
        shadowOf(activity).receiveResult(new Intent(activity, FileManagerActivity.class), RESULT_OK, picked);
        final File remote = new File(home, "up.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return remote.isFile() && new String(Files.readAllBytes(remote.toPath()), StandardCharsets.UTF_8).equals("uploaded");
            }
        });
        dismissResultDialogs();

        int position = waitForRow(activity, "hello.txt");
        GridView grid = (GridView) activity.findViewById(R.id.file_list);
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File hello = new File(home, "hello.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !hello.exists();
            }
        });
        dismissResultDialogs();

        shadowOf(activity).clickMenuItem(26); // disconnect
        waitFor(finished(activity));
        assertFalse(ExecutionState.getJobs().containsKey(id));
    }

    @Test
    public void wrongPasswordEndsTheScreen() throws Exception {
        int id = insert(port, "wrong");
        ConnectionActivity activity = open(id);
        waitFor(finished(activity));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertFalse(ExecutionState.getJobs().containsKey(id));
    }

    @Test
    public void refusedConnectionEndsTheScreen() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        int id = insert(closedPort, "secret");
        ConnectionActivity activity = open(id);
        waitFor(finished(activity));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertFalse(ExecutionState.getJobs().containsKey(id));
    }

    private static final int RESULT_OK = android.app.Activity.RESULT_OK;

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
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class, intent);
        return controller.setup().get();
    }

    private static int waitForRow(final ConnectionActivity activity, final String name) throws Exception {
        final int[] found = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) activity.findViewById(R.id.file_list);
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    Cursor c = (Cursor) grid.getAdapter().getItem(i);
                    if (name.equals(c.getString(c.getColumnIndex("_display_name")))) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static Callable<Boolean> finished(final ConnectionActivity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Closes the job result dialog (and the rating prompt, if any) so the next job shows its own. */
    private static void dismissResultDialogs() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
