/*
 * An IntentService that handles two kinds of intent on its worker thread. An InstallCheck intent
 * may open an install popup. Any other intent must carry a server URL and an
 * ImpressionTrackingBean; syncTarget then pings the ad server's click or impression image, and
 * syncBeacons pings each beacon URL the bean holds for the synchronization type. Both go through
 * ping, which blocks on a lazily built static HttpClient with 2-second timeouts. An exception from
 * any step ends that intent's work with a log entry.
 */
package com.nordenor.android.sdk.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import com.google.common.base.Joiner;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

import unnamed.ImpressionTrackingBean;
import unnamed.InstallCheck;
import unnamed.SynchronizationType;

/**
 * AdClient synchronizing service.
 */
public class AdClientSynchronizer extends IntentService {

    /**
     * Impression path fields: base URL, banner, placement, campaign, country, hash, current time,
     * signature and an impression count.
     */
    private static final String BEACON_IMG = "%s/impression.gif?b=%s&p=%s&c=%s&l=%s&h=%s&t=%s&s=%s&i=%s";

    /**
     * Same fields as BEACON_IMG, without the count, under click.gif.
     */
    private static final String CLICK_BEACON_IMG = "%s/click.gif?b=%s&p=%s&c=%s&l=%s&h=%s&t=%s&s=%s";

    /**
     * In milliseconds; used for both the connect timeout and the socket read timeout.
     */
    private static final int DEFAULT_HTTP_TIMEOUT = 2000;

    /**
     * 86,400,000 ms, which fits easily in an int.
     */
    private static final int DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Basic http client.
     */
    private static HttpClient httpclient;

    public AdClientSynchronizer() {
        // The name labels the IntentService worker thread, which handles intents one at a time.
        super("AdClientSynchronizerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A non-null InstallCheck marks an install check, and no synchronization runs for it.
        InstallCheck action = InstallCheck.fromIntent(intent);
        if (action != null) {
            // All three must hold: the apk is still on disk, it was downloaded under 24 hours ago
            // (25 hours later the popup is skipped), and the package at that version code is not
            // installed.
            if (action.apkFile.isFile() && System.currentTimeMillis() < action.downloadTime + DAY_IN_MILLIS
                && !Util.isPackageInstalled(this, action.packageName, action.versionCode)) {
                startActivity(action.toPopupIntent(this));
            }
        } else {
            String serverUrl = intent.getExtras().getString(ParamsType.AD_SERVER_URL.getUrlField());
            ImpressionTrackingBean syncData = (ImpressionTrackingBean) intent.getExtras().get("syncData");
            if (serverUrl != null && syncData != null) {
                Log.d("AdClientSDK", "Synchronization intent received...");
                try {
                    SynchronizationType synType = (SynchronizationType) intent.getExtras().get("syncType");

                    // An invalid bean skips only the server ping; its beacons are still sent
                    // below.
                    if (syncData.isValid()) {
                        // The bean's own server wins over the URL in the intent extras.
                        syncTarget(synType, syncData, syncData.getServer() != null ? syncData.getServer() : serverUrl);
                    }

                    syncBeacons(synType, syncData);
                } catch (Exception e) {
                    Log.e("AdClientSDK", "Synchronization has failed", e);
                }
                Log.d("AdClientSDK", "Done.");
            } else {
                Log.d("AdClientSDK", "Can't find parameters. Aborting synchronization...");
            }
        }
    }


    /*
     * Service lifecycle callbacks:
     */

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("AdClientSDK", "Synchronizing service started...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AdClientSDK", "Synchronizing service stopped...");
    }


    /*
     * Helpers:
     */

    /**
     * Synchronize base (click/impression information)
     */
    private void syncTarget(SynchronizationType synType, ImpressionTrackingBean syncData, String serverUrl) throws IOException {
        switch (synType) {
            case CLICK_BEACONS_SYNCHRONIZATION: {
                Log.d("AdClientSDK", "Synchronizing click event.");
                // Each ping carries the current time in t.
                String clickUrl = String.format(CLICK_BEACON_IMG,
                    Util.getBaseUrl(serverUrl, null, false),
                    syncData.getBannerId(),
                    syncData.getPlacementId(),
                    syncData.getCampaignId(),
                    syncData.getCountry(),
                    syncData.getHash(),
                    System.currentTimeMillis(),
                    syncData.getSignature()
                );
                Log.d("AdClientSDK", "Requesting " + clickUrl + " ; with type: " + synType);
                ping(clickUrl);
                break;
            }
            case IMPRESSION_BEACONS_SYNCHRONIZATION: {
                Log.d("AdClientSDK", "Synchronizing impression event.");
                String impressUrl = String.format(BEACON_IMG,
                    Util.getBaseUrl(serverUrl, null, false),
                    syncData.getBannerId(),
                    syncData.getPlacementId(),
                    syncData.getCampaignId(),
                    syncData.getCountry(),
                    syncData.getHash(),
                    System.currentTimeMillis(),
                    syncData.getSignature(),
                    // The tracking bean carries no aggregated count, so each ping counts one impression.
                    1L
                );
                // Logs, for example, "Requesting <url> ; Aggregated count: 1 ; with type: ...".
                Log.d("AdClientSDK", Joiner.on(" ").join("Requesting", impressUrl, "; Aggregated count:", 1L) + " ; with type: " + synType);
                ping(impressUrl);
                break;
            }
            // Nothing is sent here; syncBeacons still sends the beacons.
            case NO_IMPRESSION_BEACONS_SYNCHRONIZATION:
            case AD_OPPORTUNITY_BEACONS_SYNCHRONIZATION: {
                // Only beacons are synchronized for these types
                break;
            }
            // Reached by any other SynchronizationType constant; nothing is sent.
            default: {
                Log.e("AdClientSDK", "Unknown synchronization type received.");
                break;
            }
        }

    }

    /**
     * Synchronize beacons.
     */
    private void syncBeacons(SynchronizationType synType, ImpressionTrackingBean syncData) throws IOException {
        String[] beacons = getBeacons(synType, syncData);

        // Beacons are not required...
        if (beacons == null) return;

        // Beacons are pinged one by one in array order, each blocking until it completes.
        for (String refUrl : beacons) {
            Log.d("AdClientSDK", "Requesting " + refUrl + " ; with type: " + synType);
            ping(refUrl);
        }
    }

    private String[] getBeacons(SynchronizationType synType, ImpressionTrackingBean syncData) {
        String[] beacons = null;
        // There is no default branch, so any other type leaves beacons null, which syncBeacons
        // treats as nothing to send.
        switch (synType) {
            case CLICK_BEACONS_SYNCHRONIZATION: {
                beacons = syncData.getClickBeacons();
                break;
            }
            case IMPRESSION_BEACONS_SYNCHRONIZATION: {
                beacons = syncData.getImpressionBeacons();
                break;
            }
            case NO_IMPRESSION_BEACONS_SYNCHRONIZATION: {
                beacons = syncData.getNoImpressionBeacons();
                break;
            }
            case AD_OPPORTUNITY_BEACONS_SYNCHRONIZATION: {
                beacons = syncData.getAdOpportunityBeacons();
                break;
            }
        }
        return beacons;
    }

    /**
     * Sends ping.
     *
     * @param url the url
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void ping(final String url) throws IOException {

        // Built once per process and shared by later service instances. The user agent read here
        // is fixed at first use, so later USER_AGENT changes are not picked up.
        if (httpclient == null) {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_HTTP_TIMEOUT);
            httpclient = new DefaultHttpClient(httpParams);
            String userAgent = AbstractAdClientView.USER_AGENT;
            if (userAgent != null) {
                httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
            }
        }
        HttpGet getRequestWithAggregatedCount = new HttpGet(url);
        ResponseHandler<Void> responseHandler = new ResponseHandler<Void>() {
            @Override
            public Void handleResponse(HttpResponse response) throws IOException {
                int status = response.getStatusLine().getStatusCode();
                // Error statuses are only logged, not thrown, so a 404 from one beacon does not
                // stop the others.
                if (status >= 400) {
                    Log.d("AdClientSDK", "Error " + status + " requesting " + url);
                } else {
                    Log.d("AdClientSDK", "Sent impression beakon " + url);
                }
                return null;
            }
        };

        // Blocks the worker thread until the handler returns or a 2-second timeout throws
        // IOException.
        httpclient.execute(getRequestWithAggregatedCount, responseHandler);
    }
}
