/*
 * Runs each cloud's connection flow against a local CloudServer that serves the temporary home
 * folder, so uploads are checked straight on disk. A test first calls addFromDrawer to start the
 * sign-in screen. It then signs in through the device account list, the Dropbox auth screen or
 * webSignIn. Next, connection() hands the saved connection to the main screen and opens it until
 * hello.txt is listed. Finally a file action or uploadAndDownload runs. The fields main, form and
 * cloud carry state across these steps, so addFromDrawer must come first. A fresh server is made
 * before each test; after it, the server is stopped and the job list reached through
 * ExecutionState is cleared.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.openintents.filemanager.ScreenDriver.okResult;
import static org.openintents.filemanager.ScreenDriver.tapFileAction;
import static org.openintents.filemanager.ScreenDriver.upload;
import static org.openintents.filemanager.ScreenDriver.waitFor;
import static org.openintents.filemanager.ScreenDriver.waitForRow;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import cloudstub.CloudServer;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.b1.android.filemanager.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.openintents.filemanager.fragment.MenuFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DropboxFileSystem;
import unnamed.ExecutionState;
import unnamed.NetworkSession;
import unnamed.NetworkSettings;
import unnamed.NetworkStore;
import unnamed.SessionFactory;

/**
 * The five clouds against the replacement server (stubs/cloudstub) on a temporary folder: added from the drawer,
 * signed in, listed, a file uploaded and downloaded back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private CloudServer server;
    private FileManagerActivity main;
    private ShadowActivity.IntentForResult form;
    private ActivityController<CloudConnectionActivity> cloud;

    @Before
    public void startServer() throws Exception {
        // hello.txt holds "Hello from the cloud", 20 bytes in UTF-8, which several tests read
        // back.
        home = tmp.newFolder("alice");
        Files.write(new File(home, "hello.txt").toPath(), "Hello from the cloud".getBytes("UTF-8"));
        server = new CloudServer(home);
    }

    @After
    public void stopServer() {
        server.stop();
        // The job list is reached through a static accessor, so it is cleared here to keep one
        // test's jobs out of the next.
        ExecutionState.getJobs().clear();
    }

    @Test
    public void dropboxSignsInWithTheAppListsUploadsAndDownloads() throws Exception {
        // An account of this type on the shadow AccountManager is what the sign-in screen lists as
        // the device's account.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("alice", "com.dropbox.android.account"));
        addFromDrawer(R.id.menu_add_network_cloud_drop_box);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the account on the device
        // The intent the sign-in screen started is used to build AuthActivity, and the test waits
        // until that screen finishes.
        Intent auth = shadowOf(cloud.get()).getNextStartedActivity();
        Activity authActivity = Robolectric.buildActivity(com.dropbox.client2.android.AuthActivity.class, auth).setup().get();
        waitFor(authActivity::isFinishing);
        // Pausing and resuming runs the sign-in screen's resume step after the auth screen is
        // done.
        cloud.pause().resume();
        uploadAndDownload(connection(), "dropbox.bin");
    }

    @Test
    public void dropboxSessionKeepsItsAccountsTokenWhenAnotherAccountConnects() throws Exception {
        // Redirects are turned off so the Location header can be read. Its oauth_token_secret
        // parameter is the token the server handed out, used for alice's session.
        HttpURLConnection page = (HttpURLConnection) new URL(DropboxFileSystem.buildAuthUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        NetworkSession alice = dropbox(Uri.parse(page.getHeaderField("Location")).getQueryParameter("oauth_token_secret"));
        dropbox("bobs-token"); // another account, whose token this server did not hand out
        // 20 is the byte length of hello.txt, so alice's session still answers after the second
        // session is made.
        assertEquals(20, alice.getFileSize("/", "hello.txt"));
    }

    @Test
    public void googleDriveSignsInOnTheWebListsUploadsAndDownloads() throws Exception {
        addFromDrawer(R.id.menu_add_network_cloud_google_drive);
        webSignIn();
        uploadAndDownload(connection(), "drive.bin");
    }

    @Test
    public void boxSignsInOnTheWebListsUploadsAndDownloads() throws Exception {
        addFromDrawer(R.id.menu_add_network_cloud_box);
        webSignIn();
        uploadAndDownload(connection(), "box.bin");
    }

    @Test
    public void fourSharedSignsInOnTheWebListsUploadsAndDownloads() throws Exception {
        addFromDrawer(R.id.menu_add_network_cloud_4shared);
        webSignIn();
        uploadAndDownload(connection(), "4shared.bin");
    }

    @Test
    public void fourSharedShareLinkOfAFileIsItsDownloadLink() throws Exception {
        addFromDrawer(R.id.menu_add_network_cloud_4shared);
        webSignIn();
        ConnectionActivity activity = connection();
        tapFileAction(activity, "hello.txt", 0); // share link
        // The started intent wraps another one in EXTRA_INTENT. Its EXTRA_TEXT is the link, and
        // fetching that link must return the file's content.
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello from the cloud", text(new URL(send.getStringExtra(Intent.EXTRA_TEXT)).openConnection()));
    }

    @Test
    public void fourSharedOpensARangeOfAFile() throws Exception {
        addFromDrawer(R.id.menu_add_network_cloud_4shared);
        webSignIn();
        ConnectionActivity activity = connection();
        tapFileAction(activity, "hello.txt", 1); // open, through LocalHttpServer
        HttpURLConnection viewer = (HttpURLConnection) new URL(started(activity).getData().toString()).openConnection();
        // In "Hello from the cloud", H is at index 0 and the space at 5, so bytes 6 to 9 are
        // "from". 206 is the HTTP partial-content status.
        viewer.setRequestProperty("Range", "bytes=6-9");
        assertEquals(206, viewer.getResponseCode());
        assertEquals("from", text(viewer));
    }

    @Test
    public void oneDriveSignsInListsUploadsAndDownloads() throws Exception {
        addFromDrawer(R.id.menu_add_network_cloud_one_drive);
        // No webSignIn step here; connection() waits for the sign-in screen to finish on its own.
        uploadAndDownload(connection(), "onedrive.bin");
    }

    @Test
    public void refusedTokenThatIsNotRenewedEndsTheScreen() throws Exception {
        addFromDrawer(R.id.menu_add_network_cloud_google_drive);
        webSignIn();
        ConnectionActivity activity = connection();
        server.stop();
        server = new CloudServer(home); // knows none of the tokens handed out before
        shadowOf(activity).clickMenuItem(23); // refresh
        waitFor(activity::isFinishing);
        // The screen ends with result code 1 and an expired-token toast.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.expired_access_token), ShadowToast.getTextOfLatestToast());
    }

    /** A Dropbox session as the app makes one for a stored connection with this token. */
    private static NetworkSession dropbox(String token) {
        NetworkSettings network = new NetworkSettings();
        // Type 5 with sub-type 0 are the values this session is built with; the first argument to
        // createSession is null.
        network.setType(5);
        network.setSubType(0);
        network.setAccessToken(token);
        return SessionFactory.createSession(null, RuntimeEnvironment.getApplication(), network);
    }

    /** Picks the drawer's "+" item and starts the sign-in screen it asks for. */
    private void addFromDrawer(int item) {
        // A fresh main screen is built on each call and kept in main, which connection() needs
        // later.
        main = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_menu_fragment);
        menu.onMenuItemClick(new RoboMenuItem(item));
        // form keeps the request so connection() can answer it with receiveResult.
        form = shadowOf(main).getNextStartedActivityForResult();
        cloud = Robolectric.buildActivity(CloudConnectionActivity.class, form.intent).setup();
    }

    /** Hands the redirect the sign-in page answers with to the screen's web view client, as the page would. */
    private void webSignIn() throws Exception {
        WebView web = (WebView) cloud.get().findViewById(R.id.auth_web_view);
        // The web view's last loaded URL is fetched without following redirects, so the sign-in
        // redirect can be read from its Location header.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
    }

    /** The account name is saved as the connection's name and the main screen opens the connection. */
    private ConnectionActivity connection() throws Exception {
        // The sign-in screen must have finished with RESULT_OK. The network_id extra finds the
        // stored connection, whose trimmed name must be alice.
        waitFor(cloud.get()::isFinishing);
        Intent result = shadowOf(cloud.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cloud.get()).getResultCode());
        assertEquals("alice", NetworkStore.load(main, result.getIntExtra("network_id", 0)).getName().trim());
        // Handing the result to main makes it start the connection screen, whose intent is used to
        // build ConnectionActivity.
        shadowOf(main).receiveResult(form.intent, Activity.RESULT_OK, result);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).clearNextStartedActivities(); // the screens started so far, so started() waits for a new one
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class, open).setup().get();
        // Waiting for the hello.txt row means callers get a screen whose listing has loaded.
        waitForRow(activity, "hello.txt");
        return activity;
    }

    private static Intent started(Activity activity) throws Exception {
        // peek then get, so the intent is taken only once one is present.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(URLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            // The whole response body is read and decoded as UTF-8; try-with-resources closes the
            // stream.
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        }
    }

    private void uploadAndDownload(ConnectionActivity activity, String name) throws Exception {
        byte[] data = new byte[70000];
        // Seeding with the name's hashCode gives each cloud different but repeatable content of
        // 70000 bytes.
        new Random(name.hashCode()).nextBytes(data);
        File local = tmp.newFolder("local");
        Files.write(new File(local, name).toPath(), data);
        upload(activity, new File(local, name)); // pick local files
        // The server stores uploads in home, so the upload is checked by reading the file there.
        assertArrayEquals(data, Files.readAllBytes(new File(home, name).toPath()));

        tapFileAction(activity, name, 2); // download
        okResult(R.string.downloading_success);
        // The download lands in the public Downloads folder under the same name.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        assertArrayEquals(data, Files.readAllBytes(downloaded.toPath()));
    }
}
