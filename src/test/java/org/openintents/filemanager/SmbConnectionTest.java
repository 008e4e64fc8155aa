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

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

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

import unnamed.ExecutionState;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;

/**
 * The connection screen against Samba's smbd on 127.0.0.1 (SMB1, as jcifs 1.3 speaks), and the SMB form's host scan
 * against its nmbd, both started here with their own config.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * smbd runs in the foreground, so this handle is the daemon itself and destroy stops it.
     */
    private Process smbd;
    private File share;
    /**
     * Records whether the address was added, so the after step removes only what this test added.
     */
    private boolean secondAddress;
    /**
     * Held so the download can be compared byte for byte and the upload can reuse a prefix.
     */
    private final byte[] data = new byte[70000];

    @Before
    public void startSamba() throws Exception {
        // A fixed seed gives the same bytes on every run.
        new Random(4).nextBytes(data);
        share = tmp.newFolder("share");
        Files.write(new File(share, "hello.bin").toPath(), data);
        File dir = tmp.getRoot();
        dir.setExecutable(true, false); // anonymous (nobody) reads the browse list there
        // nmbd skips 127.0.0.1 as loopback, so the names are served on a second loopback address.
        secondAddress = new ProcessBuilder("ip", "addr", "add", "127.0.0.2/8", "dev", "lo").start().waitFor() == 0;
        File conf = new File(dir, "smb.conf");
        String d = dir.getPath();
        // Every private, lock, state, cache, pid, log and passdb path points into the temporary
        // root, so the daemons touch no system directories. "server min protocol = NT1" keeps SMB1
        // clients accepted.
        Files.write(conf.toPath(), ("[global]\nworkgroup = TESTGROUP\nnetbios name = SAMBAHOST\nserver min protocol = NT1\n"
                + "bind interfaces only = yes\ninterfaces = 127.0.0.1 127.0.0.2/8\nsmb ports = 445\npreferred master = yes\nos level = 65\nload printers = no\ndisable spoolss = yes\n"
                + "private dir = " + d + "\nlock directory = " + d + "\nstate directory = " + d + "\ncache directory = " + d
                + "\npid directory = " + d + "\nncalrpc dir = " + d + "/ncalrpc\nlog file = " + d + "/log.%m\n"
                + "passdb backend = tdbsam:" + d + "/passdb.tdb\n"
                + "[share]\npath = " + share.getPath() + "\nread only = no\n").getBytes(StandardCharsets.UTF_8));
        // -c uses this config, so root is added to the temporary passdb; -s reads the new password
        // twice from standard input.
        Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-a", "-s", "root").redirectErrorStream(true).start();
        passwd.getOutputStream().write("secret\nsecret\n".getBytes(StandardCharsets.UTF_8));
        // Closing standard input ends the input smbpasswd reads, so waitFor can return.
        passwd.getOutputStream().close();
        // The tests rely on the account, so setup fails here if adding it failed.
        assertEquals(0, passwd.waitFor());
        // Output goes to smbd.out in the temporary root for inspection.
        smbd = new ProcessBuilder("smbd", "-F", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        // A refused connection throws and counts as not ready, so waitFor keeps polling until smbd
        // listens on 445.
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", 445)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void stopSamba() throws Exception {
        // Waiting for exit frees port 445 before the next test's smbd starts.
        smbd.destroy();
        smbd.waitFor();
        new ProcessBuilder("pkill", "-f", new File(tmp.getRoot(), "smb.conf").getPath()).start().waitFor(); // smbd's RPC helpers
        // Runs only when the before step added the address.
        if (secondAddress) new ProcessBuilder("ip", "addr", "del", "127.0.0.2/8", "dev", "lo").start().waitFor();
        ExecutionState.getJobs().clear();
    }

    @Test
    public void listDownloadUploadRenameDeleteAndNewFolder() throws Exception {
        ConnectionActivity activity = open();
        tapFileAction(activity, "hello.bin", 1); // download
        okResult(R.string.downloading_success);
        File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hello.bin");
        // The whole 70000-byte file must arrive unchanged in the public Downloads folder.
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));

        File localDir = tmp.newFolder("local");
        // Uploads the first 30000 bytes of the same data as a separate file.
        byte[] up = Arrays.copyOf(data, 30000);
        Files.write(new File(localDir, "up.bin").toPath(), up);
        upload(activity, new File(localDir, "up.bin"));
        assertArrayEquals(up, Files.readAllBytes(new File(share, "up.bin").toPath()));

        rename(activity, "hello.bin", "hi.bin");
        assertTrue(new File(share, "hi.bin").isFile());

        // Item 4 of the actions dialog is used for delete on this screen, followed by the
        // confirmation.
        delete(activity, "hi.bin", 4);
        assertFalse(new File(share, "hi.bin").exists());

        newFolder(activity, "made");
        assertTrue(new File(share, "made").isDirectory());
    }

    @Test
    public void scanListsTheSambaHost() throws Exception {
        // nmbd uses the same config and logs to nmbd.out; the finally block stops it even when an
        // assertion fails.
        Process nmbd = new ProcessBuilder("nmbd", "-F", "-s", new File(tmp.getRoot(), "smb.conf").getPath())
                .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "nmbd.out")).start();
        try {
            File browse = new File(tmp.getRoot(), "browse.dat"); // smbd answers the browse list from it
            // Polls up to 240 times at 500 ms, about two minutes, for SAMBAHOST's line in
            // browse.dat. On timeout the loop just ends, and the scan assertions below report the
            // failure.
            for (int i = 0; i < 240 && !(browse.exists() && new String(Files.readAllBytes(browse.toPath()), StandardCharsets.UTF_8)
                    .contains("c0001000 \"SAMBAHOST\"")); i++) {
                Thread.sleep(500); // until nmbd is the workgroup's master browser
            }
            // Type 4 with network_is_new opens the empty SMB settings form.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionSettingsActivity.class)
                    .putExtra("network_type", 4).putExtra("network_is_new", true);
            ConnectionSettingsActivity settings = Robolectric.buildActivity(ConnectionSettingsActivity.class, intent).setup().get();
            settings.findViewById(R.id.scan_btn).performClick();
            AlertDialog scan = ShadowAlertDialog.getLatestAlertDialog();
            // The scan is done once its progress view is GONE.
            waitFor(() -> scan.findViewById(R.id.scan_progress).getVisibility() == View.GONE);
            ListView hosts = (ListView) scan.findViewById(R.id.list);
            // Exactly one host must be found, and picking it fills the server field with its
            // NetBIOS name.
            assertEquals(1, hosts.getAdapter().getCount());
            hosts.performItemClick(null, 0, 0);
            assertEquals("SAMBAHOST", ((EditText) settings.findViewById(R.id.edit_server)).getText().toString());
        } finally {
            nmbd.destroy();
            nmbd.waitFor();
        }
    }

    private ConnectionActivity open() {
        NetworkSettings n = new NetworkSettings();
        n.setType(4);
        n.setName("local smb");
        n.setServer("127.0.0.1");
        // The remote path begins with the share's name from the config.
        n.setRemotePath("/share/");
        n.setUserName("root");
        n.setPasswordRequired(true);
        n.setSave(true);
        n.setPassword("secret");
        // insert returns the stored row's id, which the screen receives as network_id.
        int id = NetworkStore.insert(RuntimeEnvironment.getApplication(), n);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
                .putExtra("network_id", id).putExtra("network_name", "local smb").putExtra("network_type", "SMB");
        return Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
    }
}
