package org.openintents.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.openintents.filemanager.ScreenDriver.find;
import static org.openintents.filemanager.ScreenDriver.runStartedServices;
import static org.openintents.filemanager.ScreenDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.nordenor.android.sdk.synchronization.AdClientSynchronizer;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.nordenor.android.sdk.view.AdClientView;
import java.time.Duration;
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
import org.robolectric.annotation.Config;
import standin.StandInServer;
import unnamed.BillingPreferences;

/** Ads on the main screen, unpaid, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoads.class)
public class AdsTest {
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
        activity = Robolectric.buildActivity(FileManagerActivity.class,
                new android.content.Intent().setData(Uri.fromFile(tmp.getRoot()))).setup().get();
    }

    private AdClientView shownBanner() throws Exception {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.ad_container_layout);
        waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0).getVisibility() == View.VISIBLE);
        AdClientView banner = (AdClientView) container.getChildAt(0);
        banner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertTrue(banner.getMeasuredHeight() > 0);
        return banner;
    }

    private void awaitBeacon(String prefix) throws Exception {
        waitFor(() -> {
            runStartedServices(AdClientSynchronizer.class);
            return server.received(prefix);
        });
    }

    @Test
    public void bannerShownAndImpressionRecorded() throws Exception {
        server.fill("YOUR_BANNER_PLACEMENT_KEY", StandInServer.OWN);
        start();
        AdClientView banner = shownBanner();
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Ad 1"));
        awaitBeacon("/impression.gif?b=1&");
        awaitBeacon("/beacon/impression/1");
    }

    @Test
    public void noFillFallsToTheNextNetwork() throws Exception {
        server.fill("YOUR_BANNER_PLACEMENT_KEY", "AD_MOB", StandInServer.OWN);
        start();
        assertTrue(shadowOf(shownBanner()).getLastLoadDataWithBaseURL().data.contains("Ad 2"));
        awaitBeacon("/impression.gif?b=2&");
    }

    @Test
    public void launchInterstitialShown() throws Exception {
        server.fill("YOUR_INTERSTITIAL_PLACEMENT_KEY", StandInServer.OWN);
        start();
        View content = activity.findViewById(android.R.id.content);
        waitFor(() -> find(content, AdClientInterstitial.class) != null);
        assertTrue(find(content, AdClientInterstitial.class).isShown());
        awaitBeacon("/impression.gif?b=1&");
    }

    @Test
    public void clickRecorded() throws Exception {
        server.fill("YOUR_BANNER_PLACEMENT_KEY", StandInServer.OWN);
        start();
        AdClientView banner = shownBanner();
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        awaitBeacon("/click.gif?b=1&");
        awaitBeacon("/beacon/click/1");
    }

    @Test
    public void paidRequestsNoAd() throws Exception {
        BillingPreferences.getInstance(RuntimeEnvironment.getApplication()).setPurchased("org.b1.android.filemanager.unlimited", true);
        server.fill("YOUR_BANNER_PLACEMENT_KEY", StandInServer.OWN);
        start();
        Thread.sleep(1000);
        ScreenDriver.idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container_layout)).getChildCount());
        assertFalse(server.received("/adserver/ads"));
    }
}
