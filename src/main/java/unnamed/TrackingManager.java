package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the impression tracking data of an ad server response: the ids, country and network of
 * the first response chain entry, its SERVE_DOMAIN as beacon server, the response's HASH and
 * SIGNATURE (the data is valid only with both) and its beacon URL lists.
 */
public class TrackingManager {

    public ImpressionTrackingBean parseTracking(JSONObject response) {
        ImpressionTrackingBean bean = new ImpressionTrackingBean();
        if (response == null) {
            return bean;
        }
        JSONArray chain = response.optJSONArray("RESPONSE_CHAIN");
        JSONObject first = chain != null ? chain.optJSONObject(0) : null;
        if (first != null) {
            bean.setBannerId(optLong(first, "BANNER_ID"));
            bean.setPlacementId(optLong(first, "PLACEMENT_ID"));
            bean.setCampaignId(optLong(first, "CAMPAIGN_ID"));
            bean.setCountry(first.optString("COUNTRY", null));
            String network = first.optString("AD_NETWORK", null);
            if (network != null) {
                try {
                    bean.setAdNetwork(AdNetwork.valueOf(network));
                } catch (IllegalArgumentException e) {
                    AdClientLog.d("AdClientSDK", "Unknown ad network in response: " + network);
                }
            }
            JSONObject networkParameters = first.optJSONObject("AD_NETWORK_PARAMETERS");
            if (networkParameters != null) {
                bean.setServer(networkParameters.optString("SERVE_DOMAIN", null));
            }
        }
        String hash = response.optString("HASH", null);
        String signature = response.optString("SIGNATURE", null);
        bean.setHash(hash);
        bean.setSignature(signature);
        bean.setValid(hash != null && signature != null);
        bean.setImpressionBeacons(toArray(response.optJSONArray("IMPRESSION_BEACONS")));
        bean.setNoImpressionBeacons(toArray(response.optJSONArray("NO_IMPRESSION_BEACONS")));
        bean.setClickBeacons(toArray(response.optJSONArray("CLICK_BEACONS")));
        bean.setAdOpportunityBeacons(toArray(response.optJSONArray("AD_OPPORTUNITY_BEACONS")));
        return bean;
    }

    private static Long optLong(JSONObject json, String key) {
        return json.has(key) ? json.optLong(key) : null;
    }

    private static String[] toArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}
