package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Reports impressions and clicks of the ad a view shows: the beacons of its tracking data are
 * synchronized with the ad server, and a click is also told to the app.
 */
public class TrackingHelper {

    public static void trackImpression(AbstractAdClientView adClientView) {
        AdClientLog.d("AdClientSDK", "Tracking impression of banner " + adClientView.getCurrentBannerId());
        BeaconSynchronizer.synchronizeImpressions(adClientView.getContext(), adClientView.getServerUrl(), adClientView.getTrackingData());
    }

    public static void trackClick(AbstractAdClientView adClientView) {
        AdClientLog.d("AdClientSDK", "Tracking click of banner " + adClientView.getCurrentBannerId());
        adClientView.notifyClicked();
        BeaconSynchronizer.synchronizeClicks(adClientView.getContext(), adClientView.getServerUrl(), adClientView.getTrackingData());
    }

    /** The creative reports its impression itself. */
    public static void fireImpressions(AbstractAdClientView adClientView) {
        trackImpression(adClientView);
    }

    /** The creative reports its click itself. */
    public static void fireClicks(AbstractAdClientView adClientView) {
        trackClick(adClientView);
    }
}
