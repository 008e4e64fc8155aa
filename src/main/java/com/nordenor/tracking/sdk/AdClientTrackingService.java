/*
 * Runs the receiver's requests on the IntentService worker thread. A SYNC_INSTALL_EVENTS action
 * triggers the stored install-event sync. Any other intent must carry a non-empty referrer list
 * and a sync URL, which are passed to synchronizeReferrers with a fresh database adapter.
 */
package com.nordenor.tracking.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import unnamed.TrackingDbAdapter;
import unnamed.TrackingHelper2;

public class AdClientTrackingService extends IntentService {

	public AdClientTrackingService() {
		super("AdClientTrackingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        Log.d("AdClientTracker", "Starting install synchronization service....");
        if("com.nordenor.tracking.sdk.SYNC_INSTALL_EVENTS".equals(intent.getAction())) {
            TrackingHelper2.syncInstallEvents(this);
            return;
        }

		List<String> referrers = intent.getStringArrayListExtra("adClientReferrers");
        String syncUrl = intent.getStringExtra("adClientSyncUrl");
		// Requests without referrers are ignored, so no empty synchronization is attempted.
		if (referrers == null || referrers.isEmpty()) {
			return;
		}
		Log.d("AdClientTracker", "Received referrers: " + referrers.toString() + ", syncUrl = "+syncUrl);
		TrackingHelper2.synchronizeReferrers(this, new TrackingDbAdapter(this), syncUrl, referrers);
	}

}
