/*
 * Handles broadcasts for install-referrer tracking in two ways. On a connectivity change with the
 * network up, it reads the referrers stored while offline, groups them by their sync URL, clears
 * them from the database and starts one AdClientTrackingService request per URL. It also starts
 * the install-event sync when stored events exist. For any other action, it decodes the "referrer"
 * extra, extracts the sub id and an optional domain that replaces the configured sync URL, then
 * sends the sub id to the service when online or stores it when offline. A summary of the referrer
 * handling is logged at the end.
 */
package com.nordenor.tracking.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;

import unnamed.ConfigParameter;
import unnamed.TrackingDbAdapter;
import unnamed.TrackingHelper2;

public class AdClientTrackingReceiver extends BroadcastReceiver {
    /**
     * One client shared by all receiver instances, created when the class is loaded.
     */
    public static final HttpClient httpClient = TrackingHelper2.createHttpClient();

    /**
     * The default is replaced on every onReceive by the CUSTOM_SUB_ID config value.
     */
    private String subIdParamName = "subId";					// custom referrer GET param name
    /**
     * Referrer parameter whose value, when non-empty, becomes the host of the sync URL.
     */
    private String domainParamName = "dmn";
    public void setSubIdParamName(String subIdParamName) {
        this.subIdParamName = subIdParamName;
    }

    /**
     * Retrieves the referrer tracking parameter from the received Intent,
     * or resynchronizes stored referrers once connectivity changes.
     */

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("AdClientTracker", "AdClientTrackingReceiver onReceive");

        final TrackingDbAdapter dbAdapter = new TrackingDbAdapter(context);
        setSubIdParamName(TrackingHelper2.getConfigValue(context, ConfigParameter.CUSTOM_SUB_ID));

        String action = intent.getAction();
        Log.d("AdClientTracker", "AdClientTrackingReceiver onReceive: action = "+action);
        // Starting sync URL. The connectivity branch overwrites it from stored rows, and the
        // referrer branch may replace it with the referrer's domain.
        String syncUrl = TrackingHelper2.getConfigValue(context, ConfigParameter.CUSTOM_URL);
        try {

            // Only connectivity broadcasts take this branch. If it throws, the catches below
            // absorb the exception and execution continues into the referrer handling.
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (TrackingHelper2.isNetworkConnected(context) ) {

                    Log.d("AdClientTracker", "Before. Using synchronization URL: " + syncUrl);
                    Cursor pendingInstalls = dbAdapter.open().queryInstallations();
                    Log.d("AdClientTracker", "pendingInstalls.getCount() =  "+pendingInstalls.getCount());
                    // iterate over pending referrers and try to synchronize them again
                    ArrayList<String> referrersToSynchronize = new ArrayList<String>();
                    // Groups stored referrers by their own sync URL. For example, rows (r1,u1),
                    // (r2,u1) and (r3,u2) give u1:[r1,r2] and u2:[r3], which become two service
                    // requests.
                    HashMap<String, ArrayList<String>> referrersBySyncUrl = new HashMap<String, ArrayList<String>>();
                    if (pendingInstalls != null && pendingInstalls.moveToFirst()) {
                        do {
                            String pendingReferrer = pendingInstalls.getString(pendingInstalls.getColumnIndex("referrer"));
                            syncUrl = pendingInstalls.getString(pendingInstalls.getColumnIndex("syncurl"));
                            if (pendingReferrer != null) {
                                referrersToSynchronize.add(pendingReferrer);
                                if (!referrersBySyncUrl.containsKey(syncUrl)) {
                                    referrersBySyncUrl.put(syncUrl, new ArrayList<String>());
                                }
                                referrersBySyncUrl.get(syncUrl).add(pendingReferrer);
                            }
                        } while (pendingInstalls.moveToNext());
                    }
                    if (pendingInstalls != null) {
                        pendingInstalls.close();
                    }
                    Log.d("AdClientTracker", "After. Using synchronization URL: " + syncUrl);
                    // Every stored installation is deleted once read, including rows with a null
                    // referrer that were skipped above. From here on the pending referrers exist
                    // only in the service intents.
                    dbAdapter.clearInstallations();

                    // Checked before close because the adapter is unusable afterwards.
                    boolean hasInstallEvents = dbAdapter.hasInstallEvents();
                    dbAdapter.close();
                    // start the service to send pending install events
                    if (hasInstallEvents) {
                        TrackingHelper2.startSyncService(context);
                    }
                    Log.d("AdClientTracker", "referrersToSynchronize.size() =  "+referrersToSynchronize.size());
                    if (referrersToSynchronize.isEmpty()) {
                        return;
                    }

                    // create a service request per sync URL and add its stored referrers list to it
                    for (Map.Entry<String, ArrayList<String>> entry : referrersBySyncUrl.entrySet()) {
                        Intent synchronizationIntent = new Intent(context, AdClientTrackingService.class);
                        synchronizationIntent.putStringArrayListExtra("adClientReferrers", entry.getValue());
                        synchronizationIntent.putExtra("adClientSyncUrl", entry.getKey());
                        context.startService(synchronizationIntent);
                    }
                }
                // A connectivity broadcast ends here whether or not the network is up, so the
                // referrer handling below never runs for it.
                return;
            }
        } catch (NullPointerException e) {
            // ignored
        }
        catch (Exception e) {
            if(e.getMessage()!=null)
                Log.e("AdClientTracker", e.getMessage());
        }

        Bundle extras = intent.getExtras();
        StringBuffer summary = new StringBuffer();
        String subId = "";
        if (extras != null) {
            String referrerString = null;
            try {
                // A missing "referrer" extra makes decode throw NullPointerException, which is
                // caught below and leaves referrerString null.
                referrerString = URLDecoder.decode(extras.getString("referrer"), "utf-8");
                subId = parseQuery(referrerString).get(subIdParamName);
                String domain = parseQuery(referrerString).get(domainParamName);
                if (domain != null && domain.length() > 0) {
                    syncUrl = "http://"+domain;
                }

            } catch (UnsupportedEncodingException e) {
                Log.e("AdClientTracker", "Unsupported encoding.");
            } catch (NullPointerException e) {
                Log.e("AdClientTracker", "Referrer string is empty.");
            } catch (Exception e) {
                Log.e("AdClientTracker", "Error decoding referrer string: " + e.getMessage());
            }
            if (referrerString != null && referrerString.length() > 0) {
                summary.append("Referrer: subId = ").append(subId).append(", ");
                summary.append("syncUrl = ").append(syncUrl).append(";");

                try {
                    if (TrackingHelper2.isNetworkConnected(context)) {
                        // referrer synchronization and broadcasting are done via service
                    	final String referrer = subId;
                        ArrayList<String> referrersToSynchronize = new ArrayList<String>(){{add(referrer);}};
                        // create new service request and put referrers list in it
                        Intent synchronizationIntent = new Intent(context, AdClientTrackingService.class);
                        synchronizationIntent.putStringArrayListExtra("adClientReferrers", referrersToSynchronize);
                        synchronizationIntent.putExtra("adClientSyncUrl", syncUrl);

                        context.startService(synchronizationIntent);
                    } else {
                        // store referrer and start service once connection is established
                        dbAdapter.open().insertInstallation(subId, syncUrl);
                        dbAdapter.close();
                        summary.append("   no connection - referrer saved");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    summary.append("Error while synchronizing data with Ad Server:").append(e.getMessage())
                            .append(";");
                    TrackingHelper2.broadcastSyncResult(context, referrerString, false, false);
                } finally {
                    // Runs on every path through the try, so the adapter is closed even when the
                    // insert or the service start fails.
                    dbAdapter.close();
                }

            } else {
            	TrackingHelper2.broadcastSyncResult(context, referrerString, false, false);
            	summary.append("No referrer field found in intent extras;");
            }
        } else {
            summary.append("Extras are null;");
        }
        Log.d("AdClientTracker", summary.toString());
    }

    /**
     * Splits a query string on '&' and '='. A key without '=' maps to "", a later duplicate key
     * wins, and text after a second '=' is dropped, so "subId=42&dmn=h&x" gives {subId=42, dmn=h,
     * x=""}. Values are not decoded again. A null argument throws NullPointerException.
     */
    public static Map<String, String> parseQuery(String str)
    {
        String[] params = str.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for(String param : params)
        {

            String[] pair = param.split("=");
            map.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return map;
    }
}
