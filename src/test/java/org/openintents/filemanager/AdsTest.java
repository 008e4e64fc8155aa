/*
 * Robolectric tests that run the file manager's main activity against the server started for each
 * test, unpaid except in the last test. They check ads end to end: banners and interstitials
 * shown, fallback through the network chain, impression and click beacons, link handling, MRAID
 * expand and close, the download-and-install popup, the not-found log, and no request once paid.
 * Each test calls server.fill with a placement key and a chain of networks, then start. It then
 * polls through waitFor until the expected view, log or request appears.
 */
package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.find;
import static org.openintents.filemanager.ScreenDriver.runStartedServices;
import static org.openintents.filemanager.ScreenDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import com.nordenor.android.sdk.inapp.landing.AdClientInAppLandingActivity;
import com.nordenor.android.sdk.install.AdClientPopupActivity;
import com.nordenor.android.sdk.synchronization.AdClientSynchronizer;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.nordenor.android.sdk.view.AdClientView;
import com.nordenor.android.sdk.view.mraid.AdServerMRAIDViewState;
import com.nordenor.android.sdk.view.mraid.AdServerMraidBridge;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import org.b1.android.filemanager.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.openintents.filemanager.search.SearchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import standin.StandInServer;
import unnamed.BillingPreferences;

/** Ads on the main screen, unpaid, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoads.class)
public class AdsTest {
    /**
     * A fresh folder for each test; start passes its URI as the activity's data, so a file written
     * there before start, like the zip in the extraction test, is in the opened folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private FileManagerActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void start() throws Exception {
        // setup takes the activity through create, start and resume; tests fill the server before
        // calling this.
        activity = Robolectric.buildActivity(FileManagerActivity.class,
                new android.content.Intent().setData(Uri.fromFile(tmp.getRoot()))).setup().get();
    }

    private AdClientView shownBanner(Activity screen) throws Exception {
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.ad_container_layout);
        // The banner counts as shown only once the container holds exactly one child and that
        // child is visible.
        waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0).getVisibility() == View.VISIBLE);
        AdClientView banner = (AdClientView) container.getChildAt(0);
        // Measured with a 1000-pixel at-most bound both ways; a positive height shows the banner
        // has content to lay out.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertTrue(banner.getMeasuredHeight() > 0);
        return banner;
    }

    private void awaitBeacon(String prefix) throws Exception {
        waitFor(() -> {
            // runStartedServices for AdClientSynchronizer is called on every poll, not once,
            // before the server is asked whether a request starting with the prefix has arrived.
            runStartedServices(AdClientSynchronizer.class);
            return server.received(prefix);
        });
    }

    @Test
    public void bannerShownAndImpressionRecorded() throws Exception {
        // With only the own network in the chain, the first ad is expected: its markup holds "Ad
        // 1" and both impression beacons carry 1.
        server.fill("YOUR_BANNER_PLACEMENT_KEY", StandInServer.OWN);
        start();
        AdClientView banner = shownBanner(activity);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Ad 1"));
        awaitBeacon("/impression.gif?b=1&");
        awaitBeacon("/beacon/impression/1");
    }

    @Test
    public void noFillFallsToTheNextNetwork() throws Exception {
        // The chain starts with AD_MOB; the expected markup and beacon carry 2, the own network's
        // entry after it.
        server.fill("YOUR_BANNER_PLACEMENT_KEY", "AD_MOB", StandInServer.OWN);
        start();
        assertTrue(shadowOf(shownBanner(activity)).getLastLoadDataWithBaseURL().data.contains("Ad 2"));
        awaitBeacon("/impression.gif?b=2&");
    }

    @Test
    public void launchInterstitialShown() throws Exception {
        server.fill("YOUR_INTERSTITIAL_PLACEMENT_KEY", StandInServer.OWN);
        start();
        View content = activity.findViewById(android.R.id.content);
        // The launch interstitial is searched for anywhere under the activity's content view.
        waitFor(() -> find(content, AdClientInterstitial.class) != null);
        assertTrue(find(content, AdClientInterstitial.class).isShown());
        awaitBeacon("/impression.gif?b=1&");
    }

    @Test
    public void clickRecorded() throws Exception {
        server.fill("YOUR_BANNER_PLACEMENT_KEY", StandInServer.OWN);
        start();
        AdClientView banner = shownBanner(activity);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (10, 10), 50 ms apart, make the tap; the main looper is then
        // advanced 600 ms before the click beacons are awaited.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        awaitBeacon("/click.gif?b=1&");
        awaitBeacon("/beacon/click/1");
        // The web engine Robolectric lacks would hand the tapped link to the view's client: it opens in the browser, or with [inapp] in the landing screen.
        String link = "http://appservestar.com/landing/1";
        // Registered with a resolving activity so that the view client's browse intent resolves.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browse, browser);
        // True means the view does not load the link itself; the plain link is then started as a
        // browser intent.
        assertTrue(banner.getWebViewClient().shouldOverrideUrlLoading(banner, link));
        assertEquals(link, shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // The [inapp] suffix sends the same link to the in-app landing activity instead, which
        // must also set up from that intent.
        assertTrue(banner.getWebViewClient().shouldOverrideUrlLoading(banner, link + "[inapp]"));
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdClientInAppLandingActivity.class.getName(), landing.getComponent().getClassName());
        Robolectric.buildActivity(AdClientInAppLandingActivity.class, landing).setup();
    }

    @Test
    public void searchBannerShownAndRefreshedOnItsInterval() throws Exception {
        server.fill("YOUR_AD_PLACEMENT_KEY", StandInServer.OWN);
        start();
        shadowOf(activity).clickMenuItem(33);
        Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        AdClientView banner = shownBanner(search);
        String first = shadowOf(banner).getLastLoadDataWithBaseURL().data;
        // Advancing the main looper 30 seconds lets the banner's refresh run; the test then waits
        // for different loaded markup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> !first.equals(shadowOf(banner).getLastLoadDataWithBaseURL().data));
    }

    @Test
    public void extractInterstitialShownAfterExtraction() throws Exception {
        server.fill("YOUR_INTERSTITIAL_PLACEMENT_KEY", StandInServer.OWN);
        // The archive is written before start so that it is in the folder the activity opens.
        ArchiveJobsTest.zip(new File(tmp.getRoot(), "a.zip"), "e.txt", "e");
        start();
        View content = activity.findViewById(android.R.id.content);
        waitFor(() -> find(content, AdClientInterstitial.class) != null);
        AdClientInterstitial launchAd = find(content, AdClientInterstitial.class);
        // The launch interstitial is closed first, and assertNotSame later proves the one shown
        // after extraction is a new instance.
        launchAd.close();
        ScreenDriver.contextAction(activity, "a.zip", 22);
        ScreenDriver.answer(tmp.getRoot().getPath());
        ScreenDriver.result();
        waitFor(() -> find(content, AdClientInterstitial.class) != null);
        assertNotSame(launchAd, find(content, AdClientInterstitial.class));
        assertTrue(find(content, AdClientInterstitial.class).isShown());
    }

    @Test
    public void mraidCreativeExpandsAndCloses() throws Exception {
        server.fill("YOUR_BANNER_PLACEMENT_KEY", StandInServer.OWN);
        start();
        AdClientView banner = shownBanner(activity);
        ViewParent container = banner.getParent();
        // No web engine runs the creative's script here: the test makes the calls mraid.js makes on the bridge.
        AdServerMraidBridge bridge = (AdServerMraidBridge) shadowOf(banner).getJavascriptInterface("adServerMRAIDbridge");
        bridge.expand();
        ScreenDriver.idle();
        assertEquals(AdServerMRAIDViewState.EXPANDED, banner.getState());
        // When expanded, the banner is moved out of its container so that its grandparent is the
        // content view; closing puts it back in the same container.
        assertSame(activity.findViewById(android.R.id.content), banner.getParent().getParent());
        banner.getCloseButton().performClick();
        assertEquals(AdServerMRAIDViewState.DEFAULT, banner.getState());
        assertSame(container, banner.getParent());
    }

    @Test
    public void downloadLinkDownloadsAndThePopupOffersTheInstall() throws Exception {
        server.fill("YOUR_BANNER_PLACEMENT_KEY", StandInServer.OWN);
        start();
        AdClientView banner = shownBanner(activity);
        // As the creative's script and the web engine would: direct download on, the tapped link loads in the view and answers a download.
        ((AdServerMraidBridge) shadowOf(banner).getJavascriptInterface("adServerMRAIDbridge")).setDirectFileDownload(true, "sub1");
        String link = "http://appservestar.com/app.apk";
        assertFalse(banner.getWebViewClient().shouldOverrideUrlLoading(banner, link));
        banner.getWebViewClient().onDownloadStart(link, "agent", null, "application/vnd.android.package-archive", 100);
        Intent progress = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdClientPopupActivity.class.getName(), progress.getComponent().getClassName());
        // The system's download manager fetches the app (here the app's own resource apk) and tells it is done.
        long id = Long.parseLong(progress.getData().getQueryParameter("downloadId"));
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        // The app's resource package is copied to the request's destination, and the request is
        // marked successful before the completion broadcast for that id is sent.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ScreenDriver.idle();
        Intent offer = shadowOf(activity.getApplication()).getNextStartedActivity();
        AdClientPopupActivity popup = Robolectric.buildActivity(AdClientPopupActivity.class, offer).setup().get();
        ArrayList<View> texts = new ArrayList<View>();
        popup.getWindow().getDecorView().findViewsWithText(texts, "OPEN", View.FIND_VIEWS_WITH_TEXT);
        // The OPEN button is found by its text; clicking it must start an install intent for the
        // downloaded file with the apk MIME type.
        View open = texts.stream().filter(v -> v instanceof Button).findFirst().get();
        assertTrue(open.isShown());
        open.performClick();
        Intent install = shadowOf(popup).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void chainWithoutFillEndsInNotFound() throws Exception {
        // No own entry follows AD_MOB and FACEBOOK, so the chain is expected to end in the
        // not-found event in the B1FMAdTag log.
        server.fill("YOUR_BANNER_PLACEMENT_KEY", "AD_MOB", "FACEBOOK");
        start();
        waitFor(() -> ShadowLog.getLogsForTag("B1FMAdTag").stream().anyMatch(l -> l.msg.equals("ON_AD_BANNER=ON_AD_BANNER_NOT_FOUND")));
        // One unsuccessful-request report is expected for each network in the chain, two in all.
        assertEquals(2, ShadowLog.getLogsForTag("AdClientSDK").stream().filter(l -> l.msg.endsWith("Informing server for unsuccessful request")).count());
    }

    @Test
    public void paidRequestsNoAd() throws Exception {
        // The purchase is recorded before start, so the activity starts as paid.
        BillingPreferences.getInstance(RuntimeEnvironment.getApplication()).setPurchased("org.b1.android.filemanager.unlimited", true);
        server.fill("YOUR_BANNER_PLACEMENT_KEY", StandInServer.OWN);
        start();
        // Nothing positive can be waited for here, so the test sleeps a second and idles before
        // checking that no banner was added and no ad request reached the server.
        Thread.sleep(1000);
        ScreenDriver.idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container_layout)).getChildCount());
        assertFalse(server.received("/adserver/ads"));
    }
}
