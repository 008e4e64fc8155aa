/*
 * Starts beacon synchronization of one of four kinds: impression, click, no-impression or
 * ad-opportunity. Each does this by passing the click URL and tracking bean to
 * startSynchronization with the matching SynchronizationType. Every method is static and
 * synchronized on the class, so calls run one at a time, and each public one funnels into
 * synchronize.
 */
package unnamed;

import android.content.Context;

import com.nordenor.android.sdk.util.AdClientLog;

public class BeaconSynchronizer extends SynchronizationLauncher {
    public synchronized static void synchronizeImpressions(final Context context, final String clickUrl, final ImpressionTrackingBean impressionsTrackingBean) {
        synchronize(context, clickUrl, impressionsTrackingBean, SynchronizationType.IMPRESSION_BEACONS_SYNCHRONIZATION);
    }

    public synchronized static void synchronizeClicks(final Context context, final String clickUrl, final ImpressionTrackingBean impressionsTrackingBean) {
        synchronize(context, clickUrl, impressionsTrackingBean, SynchronizationType.CLICK_BEACONS_SYNCHRONIZATION);
    }

    public synchronized static void synchronizeNoImpressions(final Context context, final String clickUrl, final ImpressionTrackingBean impressionsTrackingBean) {
        synchronize(context, clickUrl, impressionsTrackingBean, SynchronizationType.NO_IMPRESSION_BEACONS_SYNCHRONIZATION);
    }

    public synchronized static void synchronizeAdOpportunities(final Context context, final String clickUrl, final ImpressionTrackingBean impressionsTrackingBean) {
        synchronize(context, clickUrl, impressionsTrackingBean, SynchronizationType.AD_OPPORTUNITY_BEACONS_SYNCHRONIZATION);
    }

    /**
     * A null bean makes the call a silent no-op. Any exception from starting synchronization is
     * logged and swallowed, so callers never see a failure.
     */
    private synchronized static void synchronize(final Context context, final String clickUrl, final ImpressionTrackingBean impressionsTrackingBean, final SynchronizationType synchronizationType) {
        try {
            if (impressionsTrackingBean != null) {
                startSynchronization(context, clickUrl, impressionsTrackingBean, synchronizationType);
                AdClientLog.d("AdClientSDK", "Synchronization started...", null);
                // The bean is logged through its toString, after startSynchronization has
                // returned.
                AdClientLog.d("AdClientSDK", "Synchronization data : " + impressionsTrackingBean);
            }
        } catch (final Exception e) {
            AdClientLog.e("AdClientSDK", "Error while requesting impression beacons synchronization.", e);
        }
    }
}
