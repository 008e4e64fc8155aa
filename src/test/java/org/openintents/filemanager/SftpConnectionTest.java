package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ExecutionState;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;

/** The connection screen against an SFTP server on 127.0.0.1: connect, list, download; wrong password. */
@RunWith(RobolectricTestRunner.class)
public class SftpConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SshServer server;
    private File home;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        Files.write(new File(home, "hello.txt").toPath(), "Hello over SFTP".getBytes(StandardCharsets.UTF_8));
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("hostkey")));
        server.setPasswordAuthenticator((user, password, session) -> "bob".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(true);
        ExecutionState.getJobs().clear();
    }

    @Test
    public void connectListsAndDownloadsAFile() throws Exception {
        ConnectionActivity activity = open("secret");
        tapFileAction(activity, "hello.txt", 0); // download
        okResult(R.string.downloading_success);
        File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello.txt");
        assertEquals("Hello over SFTP", read(local));
    }

    @Test
    public void uploadRenameNewFolderAndDelete() throws Exception {
        ConnectionActivity activity = open("secret");
        File localDir = tmp.newFolder("local");
        Files.write(new File(localDir, "up.txt").toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        waitForRow(activity, "hello.txt");
        shadowOf(activity).clickMenuItem(31); // upload
        Intent picked = new Intent().putExtra("current_directory", localDir.getPath())
                .putStringArrayListExtra("selectedListItems", new ArrayList<>(Collections.singletonList("up.txt")));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, picked);
        okResult(R.string.uploading_success);
        assertEquals("uploaded", read(new File(home, "up.txt")));

        tapFileAction(activity, "hello.txt", -1);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        reflector(FtpConnectionTest.ManagedDialogs.class, activity).showDialog(3, null); // the actions' "rename"
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.foldername)).setText("hi.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        okResult(R.string.file_renamed);
        assertTrue(new File(home, "hi.txt").isFile());

        tapFileAction(activity, "hi.txt", 3); // delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        okResult(R.string.file_deleted);
        assertFalse(new File(home, "hi.txt").exists());

        reflector(FtpConnectionTest.ManagedDialogs.class, activity).showDialog(1, null); // menu "new folder"
        AlertDialog folder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) folder.findViewById(R.id.foldername)).setText("made");
        folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        okResult(R.string.folder_created);
        assertTrue(new File(home, "made").isDirectory());
    }

    @Test
    public void wrongPasswordEndsTheScreen() throws Exception {
        ConnectionActivity activity = open("wrong");
        waitFor(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(ExecutionState.getJobs().isEmpty());
    }

    private ConnectionActivity open(String password) {
        NetworkSettings n = new NetworkSettings();
        n.setType(7);
        n.setName("local sftp");
        n.setServer("127.0.0.1");
        n.setPort(server.getPort());
        n.setRemotePath("/");
        n.setUserName("bob");
        n.setPasswordRequired(true);
        n.setSave(true);
        n.setPassword(password);
        int id = NetworkStore.insert(RuntimeEnvironment.getApplication(), n);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
                .putExtra("network_id", id).putExtra("network_name", "local sftp").putExtra("network_type", "SFTP");
        return Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
    }

    private static int waitForRow(ConnectionActivity activity, String name) throws Exception {
        GridView grid = (GridView) activity.findViewById(R.id.file_list);
        int[] position = {-1};
        waitFor(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                Cursor c = (Cursor) grid.getAdapter().getItem(i);
                if (name.equals(c.getString(c.getColumnIndex("_display_name")))) position[0] = i;
            }
            return position[0] >= 0;
        });
        return position[0];
    }

    /** Taps the file and picks {@code item} (if not -1) of its actions dialog (download, download to, rename, delete, details). */
    private static void tapFileAction(ConnectionActivity activity, String name, int item) throws Exception {
        int position = waitForRow(activity, name);
        GridView grid = (GridView) activity.findViewById(R.id.file_list);
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        if (item >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Waits for the job's result dialog with the given title and confirms it, which releases the job. */
    private static void okResult(int title) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(title);
        AlertDialog[] result = {null};
        waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) result[0] = (AlertDialog) d;
            }
            return result[0] != null;
        });
        result[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
