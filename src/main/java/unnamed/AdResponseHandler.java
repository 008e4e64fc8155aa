/*
 * Turns an ad-server JSON response into the values later requests need. The constructor first
 * parses the response into an AdChain and reads the placement key, serve URL and channel from the
 * JSON and from the first chain entry's network parameters. It then parses impression tracking
 * data from the same JSON. Getters expose the results, and the raw JSONObject and parsed chain are
 * kept in fields.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponseHandler {

    private int timeToLive;
    private String placementKey;
    private String serveUrl;
    private String channel;
    private ImpressionTrackingBean trackingData = new ImpressionTrackingBean();

    private JSONObject response;
    private AdChain adResponse;
    private TrackingManager trackingManager;

    public AdResponseHandler(JSONObject response)
            throws JSONException{
        parseResponse(response);
        initTracking(response);
    }

    public static boolean isOwnAppNetwork(String network) {
        return "EPOM_APP".equals(network);
    }

    public void parseResponse(JSONObject jsonResponse)
            throws JSONException {
        this.response = jsonResponse;
        adResponse = AdChain.parse(jsonResponse);
        timeToLive = adResponse.first().getBannerId();
        // CHANNEL is optional and stays null when absent. PLACEMENT_KEY and SERVE_DOMAIN below are
        // required: getString throws JSONException for a missing key, and the constructor passes
        // that on.
        channel = jsonResponse.optString("CHANNEL",null);
        JSONObject firstAdExchangeParams = adResponse.first().getAdNetworkParameters();
        placementKey = firstAdExchangeParams.getString("PLACEMENT_KEY");
        serveUrl = Util.getBaseUrl(firstAdExchangeParams.getString("SERVE_DOMAIN"),
                Util.ADS_API, false);
    }

    public void initTracking(JSONObject response) {
        // The manager is created on first use and kept for later calls. The warning is logged only
        // on that first creation, which always happens during construction because the field
        // starts out null.
        if (trackingManager == null) {
            trackingManager = new TrackingManager();
            AdClientLog.w("AdClientSDK",
                    "Tracking manager is not ready.", null);
        }
        trackingData = trackingManager.parseTracking(response);
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public String getServeUrl() {
        return serveUrl;
    }
    public ImpressionTrackingBean getTrackingData() {
        return trackingData;
    }

    public String getChannel() {
        return channel;
    }
}
