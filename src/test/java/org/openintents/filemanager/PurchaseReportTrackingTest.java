/*
 * Drives the file manager under Robolectric against a StandInServer started fresh for each test,
 * covering three flows: the purchase dialog reached from the options menu, the report sent for a
 * failed job, and install-referrer broadcasts handled by AdClientTrackingService. Each test either
 * builds the main activity on a temporary folder or sends a broadcast. It then idles the main
 * looper through ScreenDriver until a dialog shows or the server has received the expected
 * request. Server checks use received with a request path fragment, and reports for delivered
 * reports.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.openintents.filemanager.ScreenDriver.awaitDialog;
import static org.openintents.filemanager.ScreenDriver.runStartedServices;
import static org.openintents.filemanager.ScreenDriver.waitFor;
import static org.openintents.filemanager.ScreenDriver.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;
import com.nordenor.tracking.sdk.AdClientTrackingService;
import java.io.File;
import org.b1.android.filemanager.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.openintents.executor.service.ExecutionService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServer;
import unnamed.BillingPreferences;
import unnamed.CopyJob;
import unnamed.IabHelper;
import unnamed.JobList;
import unnamed.JobListJson;
import unnamed.TaskState;

/** Purchase against the billing stand-in, Send report and install tracking against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoads.class)
public class PurchaseReportTrackingTest {
    /**
     * A fresh root for each test: the activity opens it, and the failed-copy test makes its source
     * and target folders in it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, filled before any activity is built, so requests made
        // during setup already find it ready.
        server = StandInServer.start();
        server.fill("YOUR_BANNER_PLACEMENT_KEY", StandInServer.OWN);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so no server or recorded request carries over to the next
        // test.
        server.stop();
    }

    private FileManagerActivity start() {
        // setup() runs create, start and resume, so the options menu and the ad container exist
        // when it returns.
        return Robolectric.buildActivity(FileManagerActivity.class, new Intent().setData(Uri.fromFile(tmp.getRoot()))).setup().get();
    }

    /**
     * Counts the children of the ad container: 1 means an ad view was added, 0 means none was.
     */
    private static int ads(FileManagerActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.ad_container_layout)).getChildCount();
    }

    @Test
    public void refusedUpgradeLeavesAdsOn() throws Exception {
        FileManagerActivity activity = start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Menu item 37 shows a dialog, and awaitDialog idles until that dialog is showing.
        activity.onOptionsItemSelected(menu.findItem(37));
        awaitDialog().findViewById(R.id.purchase_pro).performClick();
        // Lets the purchase flow's callbacks posted to the main looper run before the checks.
        ScreenDriver.idle();
        // The product stays unpurchased, so the ad stays and item 37 stays in the menu.
        assertFalse(BillingPreferences.getInstance(app).isPurchased("org.b1.android.filemanager.unlimited"));
        assertEquals(1, ads(activity));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(37));
        // waitFor polls 1200 times at 25 ms, about 30 s, before failing.
        waitFor(() -> server.received("/adserver/ads?"));
    }

    @Test
    public void purchasedStartShowsNoAd() throws Exception {
        // Marked purchased before any activity exists, so both starts below read it.
        IabHelper.setPurchasedForTest(app, "org.b1.android.filemanager.unlimited");
        start();
        FileManagerActivity next = start();
        // The sleep and idle give pending work time to finish before the check that nothing was
        // added or requested.
        Thread.sleep(500);
        ScreenDriver.idle();
        assertEquals(0, ads(next));
        assertNull(shadowOf(next).getOptionsMenu().findItem(37));
        assertFalse(server.received("/adserver/ads"));
    }

    @Test
    public void failedCopyReportArrives() throws Exception {
        CopyJob job = new CopyJob();
        job.setId(3);
        job.getSources().add(tmp.newFolder("src").getPath());
        job.setTarget(tmp.newFolder("dst").getPath());
        job.setState(TaskState.RUNNING);
        JobList queue = new JobList();
        queue.getJobs().add(job);
        // The one-job queue, holding the copy marked RUNNING, is on disk before the activity
        // starts.
        write(app.getFileStreamPath("execution.json"), JobListJson.toJson(queue));
        // Robolectric binds to nothing by itself, so binding to ExecutionService is answered with
        // the binder of a service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExecutionService.class),
                Robolectric.buildService(ExecutionService.class).create().get().onBind(new Intent()));
        FileManagerActivity activity = start();
        // awaitDialog only returns a dialog other than the last one it returned, so each call
        // waits for the next dialog in the chain.
        awaitDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog sent = awaitDialog();
        assertEquals(activity.getString(R.string.report_sent), ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, server.reports.size());
        assertNotNull(server.reports.get(0));
    }

    @Test
    public void referrerWithoutDomainAndWithAFlagGoesToTheConfiguredHost() throws Exception {
        // The referrer has a subId and a bare promo flag but no dmn parameter.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "subId=nodomain&promo"));
        waitFor(() -> {
            // Runs inside the poll because the receiver may start the service only after a later
            // idle.
            runStartedServices(AdClientTrackingService.class);
            return server.received("/at?subId=nodomain");
        });
    }

    @Test
    public void referrerArrivesOnlineAndAfterConnectivityReturns() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "subId=online&dmn=tracking.example"));
        waitFor(() -> {
            runStartedServices(AdClientTrackingService.class);
            return server.received("/at?subId=online");
        });

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "subId=offline&dmn=tracking.example"));
        ScreenDriver.idle();
        runStartedServices(AdClientTrackingService.class);
        Thread.sleep(300);
        // After idling, running started services and waiting 300 ms, the offline referrer has
        // still not been sent.
        assertFalse(server.received("/at?subId=offline"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting CONNECTIVITY_ACTION must be enough for the held
        // referrer to go out.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> {
            runStartedServices(AdClientTrackingService.class);
            return server.received("/at?subId=offline");
        });
    }
}
