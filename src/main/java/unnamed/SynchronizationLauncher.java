package unnamed;

import android.content.Context;
import android.content.Intent;

import com.nordenor.android.sdk.synchronization.AdClientSynchronizer;
import com.nordenor.android.sdk.type.ParamsType;

/**
 * Helper class for creating an intent for impressions, click and no impressions synchronization.
 */
public class SynchronizationLauncher {


    /**
     * Starts AdClientSynchronizer with the given synchronization data.
     *
     * @param context                  context
     * @param adServerUrl              ad server url
     * @param impressionsTrackingBean  bean with the beacons to synchronize
     * @param synchronizationType      synchronization type
     */

    protected static synchronized void startSynchronization(Context context,
                                                            String adServerUrl,
                                                            ImpressionTrackingBean impressionsTrackingBean,
                                                            SynchronizationType synchronizationType) {
        // The synchronizer runs as a service and gets all data as intent extras. It must read the
        // "syncType" and "syncData" keys, and the url key from ParamsType.
        Intent intent = new Intent(context, AdClientSynchronizer.class);
        intent.putExtra("syncType", synchronizationType);
        // The bean goes in as a Serializable extra, so everything it holds must stay serializable.
        intent.putExtra("syncData", impressionsTrackingBean);
        intent.putExtra(ParamsType.AD_SERVER_URL.getUrlField(), adServerUrl);
        context.startService(intent);
    }

}
