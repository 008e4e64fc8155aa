/*
 * Runs one native ad request: it records the placement key and forced banner id in statistics,
 * builds the URL and fetches it with an HTTP GET. Once text arrives, it is posted back through the
 * ad's onResponse. The parsed AdResponse then selects an error, an immediately loaded native ad,
 * or a relay to a named ad network. In the relay case the network's adapter creates a
 * NativeAdWrapper inside a runnable posted through the ad. Failures end in reportRequestResult
 * with a log level, and most also track a statistic event.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.nordenor.android.sdk.statistics.TypeStatistic;
import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a native ad from the server and hands the response to the matching ad network.
 */
public class NativeAdLoader2 implements Runnable {

    private Context context;

    private AdClientNativeAd nativeAd;

    /**
     * Set only after a successful parse in run; the beacon calls in run and initAdNetwork read it,
     * so initAdNetwork depends on run having set it first.
     */
    private AdResponse adResponse;

    /**
     * Initialize a new AdLoader
     */
    public NativeAdLoader2(Context context, AdClientNativeAd nativeAd) {

        this.context = context;

        this.nativeAd = nativeAd;
    }

    /**
     * Running the loader
     */
    @Override
    public void run() {

        // Set placement key and forced banner ID
        nativeAd.getStatistics()
                .setPlacementKey((String) nativeAd.getParamParser().getParams().get(ParamsType.AD_PLACEMENT_KEY));

        // This forced id is replaced by the banner id from the parsed response whenever a response
        // parses.
        nativeAd.getStatistics()
                .setBannerId((String) nativeAd.getParamParser().getParams().get(ParamsType.ADSERVING_FORCE_BANNER_ID));

        // Null means offline: the ad fails at level Log.WARN and no request is made.
        String connParams = Util.getConnectionParamsIfOnline(context);

        if (connParams == null) {

            // Request-level outcomes in run pass true as the last argument, while every outcome in
            // the network relay path passes false.
            nativeAd.reportRequestResult(context, Log.WARN,
                    "No network connection detected.", null, true);

        } else {

            // The URL is built before the try so that the catch can name it in its failure
            // message.
            final String url = buildRequestUrl(connParams);

            try {

                // Any Throwable from here on, including from parsing and the dispatch below, ends
                // in the catch with a failure at level Log.ERROR.
                final String response = fetchResponse(url);

                // When testJSON yields null, onResponse receives the raw text and the request ends
                // on the DEBUG path below.
                final JSONObject jsonResponse = Util.testJSON(response);

                // This is requested before the outcome is decided, so onResponse is posted for
                // every fetched response, including server errors and unknown types.
                nativeAd.postRunnable(context,
                        new Runnable() {
                            @Override
                            public void run() {
                                nativeAd.onResponse(context, jsonResponse == null ? response : jsonResponse.toString());
                            }
                        });

                // Blank text and text that testJSON cannot parse both take the Log.DEBUG "Empty
                // response" path.
                if (response.length() > 0 && jsonResponse != null) {

                    AdClientLog.d("AdClientSDK", "Response: " + response);

                    ResponseParser2 responseParser = new ResponseParser2(jsonResponse);

                    // Kept on this loader for the beacon calls and also handed to the ad.
                    adResponse = responseParser.toAdResponse();

                    nativeAd.setAdResponse(adResponse);

                    nativeAd.getStatistics().setBannerId(String.valueOf(adResponse.getBannerId()));

                    // Only "error", "native" and "appNetwork" are handled; "error" and any other
                    // type both synchronize no-impression beacons before failing at level Log.ERROR.
                    if ("error".equals(adResponse.getResponseType())) {

                        BeaconSynchronizer.synchronizeNoImpressions(context,
                                nativeAd.getServerUrl(),
                                this.adResponse.getImpressionsTrackingBean());

                        nativeAd.reportRequestResult(context, Log.ERROR,
                                adResponse.getErrorMessage(), null, true);

                    } else if ("native".equals(adResponse.getResponseType())) {

                        // A direct native response needs no adapter, so the ad is reported loaded
                        // straight away.
                        nativeAd.notifyLoaded(context,
                                "Ad loaded successful",
                                true);

                    } else if ("appNetwork".equals(adResponse.getResponseType())) {

                        // Relay case: the named network builds the ad, and every failure from here
                        // on is reported inside resolveAdNetwork rather than by the catch below.
                        resolveAdNetwork(adResponse.getAdNetworkName(),
                                adResponse.getAdNetworkParams());

                    } else {

                        BeaconSynchronizer.synchronizeNoImpressions(context,
                                nativeAd.getServerUrl(),
                                this.adResponse.getImpressionsTrackingBean());

                        nativeAd.reportRequestResult(context, Log.ERROR,
                                "Unknown response type from server: " + adResponse.getResponseType(), null, true);

                    }

                } else {

                    nativeAd.reportRequestResult(context, Log.DEBUG,
                            "Empty response received from " + url, null, true);

                }

            } catch (Throwable e) {

                // Matching is by substring of the message, so an exception whose message contains
                // "timed out" is tracked as ERROR_009; every other failure, including one with a
                // null message, is tracked as ERROR_007.
                if (e.getMessage() != null && e.getMessage().contains("timed out")) {

                    nativeAd.getStatistics().trackEvent(context, TypeStatistic.STATISTIC_ERROR_009, e.getMessage());

                } else {

                    nativeAd.getStatistics().trackEvent(context, TypeStatistic.STATISTIC_ERROR_007, e.getMessage());
                }

                nativeAd.reportRequestResult(context, Log.ERROR,
                        "Cannot perform get request to " + url, e, true);

            }

        }

    }

    /**
     * Build the request URL
     */
    private String buildRequestUrl(String connParams) {

        // Connection parameters are joined with "&", so a request URL "…?a=1" and parameters "b=2"
        // give "…?a=1&b=2"; device ids are then appended to the same builder.
        StringBuilder urlString = new StringBuilder(nativeAd.getRequestUrl())
                .append("&")
                .append(connParams);

        DeviceIdUrlAppender.appendDeviceIds(context, urlString);

        return urlString.toString();

    }

    /**
     * Fetch the response
     */
    private String fetchResponse(String url) throws IOException {

        AdClientLog.d("AdClientSDK", "Reloading " + url);

        // The request is counted before the GET is sent, so a request that later fails still
        // counts.
        nativeAd.getStatistics().track(context, TypeStatistic.STATISTIC_AD_REQUEST);

        HttpGet httpGet = new HttpGet(url);

        // Both screen size headers are always sent as zero for native requests.
        httpGet.addHeader("X-Screen-Width", String.valueOf(0));

        httpGet.addHeader("X-Screen-Height", String.valueOf(0));

        String packageName = context.getPackageName();

        httpGet.addHeader("X-Requested-With", packageName);

        httpGet.addHeader("Accept", "application/json");

        // An IOException from the GET propagates to the catch in run and is reported as a failed
        // request.
        return HttpFacade.execute(context.getApplicationContext(), httpGet);

    }

    /**
     * Resolve the Ad Network
     */
    private void resolveAdNetwork(String adNetwork, JSONObject adNetworkParamsJson) {

        // Stays null whenever valueOf fails; the second try block then reports the generic relay
        // error.
        AdNetwork currentAdNetwork = null;

        try {

            // Enum.valueOf throws IllegalArgumentException for a name with no matching constant
            // and NullPointerException for a null name; the catch tells the two apart by checking
            // adNetwork.
            currentAdNetwork = AdNetwork.valueOf(adNetwork);
            nativeAd.setAdNetwork(currentAdNetwork);

        } catch (Exception e) {

            // For an unknown name the method reports and returns here, so the second block never
            // runs and no ERROR_003 is tracked.
            if (adNetwork != null) {

                String message = "Unknown Ad Source: " + adNetwork;
                AdClientLog.w("AdClientSDK", message, null);

                nativeAd.reportRequestResult(context, Log.ERROR, message, null, false);

                return;

            } else {

                AdClientLog.e("AdClientSDK", e == null ? "Unknown error" : e.getMessage(), e);

                // With a null name, ERROR_006 is tracked unless the message mentions a missing
                // AD_NETWORK value; either way control falls through to the null-network report
                // below.
                if (!e.getMessage().contains("No value for AD_NETWORK")) {

                    nativeAd.getStatistics().trackEvent(context, TypeStatistic.STATISTIC_ERROR_006, e == null ? "" : e.getMessage());

                }

            }

        }

        try {

            if (currentAdNetwork != null) {

                AdClientLog.d("AdClientSDK", "Response from mobile advertising network");

                // Networks needing a newer API level than the device are skipped, failing at level
                // Log.ERROR, rather than initialised.
                if (currentAdNetwork.getApiLevel() <= Build.VERSION.SDK_INT) {

                    // Failures in adapter creation, beacon synchronization or posting the view
                    // runnable are caught here and reported without a statistic event.
                    try {

                        initAdNetwork(currentAdNetwork, adNetworkParamsJson);

                    } catch (Throwable e) {

                        AdClientLog.e("AdClientSDK", e.getMessage(), e);

                        nativeAd.reportRequestResult(context, Log.ERROR,
                                "Error while init network " + adNetwork, e, false);

                    }

                } else {

                    // For example, a network requiring 21 on a device at 19 gives "Required API
                    // level for NAME is 21 found 19.Excluding Ad Source...".
                    String msg = "Required API level for " + currentAdNetwork.name() +
                            " is " + currentAdNetwork.getApiLevel() + " found " +
                            Build.VERSION.SDK_INT + ".Excluding Ad Source...";

                    AdClientLog.w("AdClientSDK", msg, null);

                    nativeAd.reportRequestResult(context, Log.ERROR, msg, null, false);

                }

            } else {

                // Reached only when the network name was null, since an unknown name has already
                // returned and a known one leaves currentAdNetwork set.
                nativeAd.reportRequestResult(context, Log.ERROR,
                        "Error while displaying new ad with relayed content.", null, false);

                nativeAd.getStatistics().trackEvent(context,
                        TypeStatistic.STATISTIC_ERROR_003,
                        null);

            }

        } catch (Throwable e) {

            // Catches anything the inner handling lets escape, reporting it and tracking
            // ERROR_004.
            nativeAd.reportRequestResult(context, Log.ERROR,
                    "Error while processing server response", e, false);

            nativeAd.getStatistics().trackEvent(context,
                    TypeStatistic.STATISTIC_ERROR_004,
                    e.getMessage());

        }

    }

    /**
     * Initialize the Ad Network
     */
    private void initAdNetwork(AdNetwork adNetwork, JSONObject adNetworkParamsJson) throws JSONException {

        AdNetworkSupport adNetworkSupport = createAdNetworkSupport(adNetwork, adNetworkParamsJson);

        if (adNetworkSupport != null) {

            // Ad-opportunity beacons are synchronized only once an adapter exists, and before the
            // wrapper runnable is posted.
            BeaconSynchronizer.synchronizeAdOpportunities(context,
                    nativeAd.getServerUrl(),
                    this.adResponse.getImpressionsTrackingBean());

            mountAdNetworkView(adNetworkSupport);

        } else {

            AdClientLog.e("AdClientSDK", "Error while preparing provided view, support adnetwork == null.", null);

            nativeAd.reportRequestResult(context, Log.ERROR,
                    "Error while preparing provided view, support adnetwork == null.", null, false);

            nativeAd.getStatistics().trackEvent(context,
                    TypeStatistic.STATISTIC_ERROR_002,
                    "Error while preparing provided view, support adnetwork == null.");

        }

    }

    /**
     * Create the AdNetworkSupport
     */
    private AdNetworkSupport createAdNetworkSupport(AdNetwork adNetwork, JSONObject adNetworkParams) throws JSONException {

        try {

            return adNetwork.createAdapter(adNetworkParams);

        } catch (Exception e) {
            AdClientLog.e("AdClientSDK", "Exception obtaining ad network support", e);
            // Rethrown after logging, so the failure reaches the inner catch in resolveAdNetwork
            // and is reported there.
            throw e;
        }

    }

    /**
     * Mount the Ad Network View
     */
    private void mountAdNetworkView(AdNetworkSupport adNetworkSupport) {

        // This final copy is what the anonymous Runnable below captures.
        final AdNetworkSupport supportAdNetworkInitializer = adNetworkSupport;

        final Runnable viewInflator = new Runnable() {
            @Override
            public void run() {
                try {
                    // The AO event is tracked before the wrapper is built, so it counts even when
                    // building or loading fails.
                    nativeAd.getStatistics().track(context, TypeStatistic.STATISTIC_EVENT_AD_AO);
                    NativeAdWrapper adWrapper = supportAdNetworkInitializer.initNativeAdWrapper(context, nativeAd);
                    // When the wrapper reports missing views, it is never attached to the ad or
                    // loaded; the ad fails with ERROR_002.
                    if (adWrapper.isRequiredViewsPresent()) {
                        // Attached before load is called, so the ad already holds the wrapper even
                        // if load throws.
                        nativeAd.setNativeAdWrapper(adWrapper);
                        adWrapper.load(context);
                    } else {
                        AdClientLog.d("AdClientSDK", "Error while preparing native ad. Required views not present.");

                        nativeAd.reportRequestResult(context, Log.ERROR,
                                "Error while preparing native ad. Required views not present.", null, false);

                        nativeAd.getStatistics().trackEvent(context,
                                TypeStatistic.STATISTIC_ERROR_002,
                                "Error while preparing native ad. Required views not present.");
                    }

                } catch (NoClassDefFoundError e) {

                    // This catch comes before the Throwable catch, so a missing network library
                    // gets its own message and ERROR_001 instead of ERROR_002.
                    nativeAd.reportRequestResult(context, Log.ERROR,
                            "Not found required library class for displaying ad response: " +
                                    "check your libraries configuration and their respective versions.",
                            e, false);

                    nativeAd.getStatistics().trackEvent(context,
                            TypeStatistic.STATISTIC_ERROR_001,
                            e.getMessage());

                } catch (Throwable e) {

                    AdClientLog.e("AdClientSDK", "Error while preparing native ad.", e);

                    nativeAd.reportRequestResult(context, Log.ERROR,
                            "Error while preparing native ad.", e, false);

                    nativeAd.getStatistics().trackEvent(context,
                            TypeStatistic.STATISTIC_ERROR_002,
                            e.getMessage());

                }
            }
        };

        AdClientLog.d("AdClientSDK", "Mounting ad on current view");

        // The runnable catches every Throwable itself, so nothing it throws reaches the catches in
        // resolveAdNetwork.
        nativeAd.postRunnable(context, viewInflator);

    }
}
