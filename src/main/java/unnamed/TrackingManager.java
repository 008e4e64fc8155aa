/*
 * Turns an ad server JSON reply into an ImpressionTrackingBean, reading only the first
 * RESPONSE_CHAIN entry. A null response, a missing or empty chain or a null entry gives an empty
 * bean instead of null. Absent fields stay null, and an AD_NETWORK name that matches no constant
 * is logged and left unset.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the impression tracking data of a response chain entry (of an ad server response, its
 * first): the ids, country and network, its SERVE_DOMAIN as beacon server, its HASH and SIGNATURE
 * (the data is valid only with both) and its beacon URL lists.
 */
public class TrackingManager {

    public ImpressionTrackingBean parseTracking(JSONObject response) {
        JSONArray chain = response == null ? null : response.optJSONArray("RESPONSE_CHAIN");
        // optJSONObject(0) gives null on an empty chain, which parseEntry turns into an empty
        // bean.
        return parseEntry(chain != null ? chain.optJSONObject(0) : null);
    }

    public ImpressionTrackingBean parseEntry(JSONObject entry) {
        ImpressionTrackingBean bean = new ImpressionTrackingBean();
        if (entry == null) {
            return bean;
        }
        bean.setBannerId(optLong(entry, "BANNER_ID"));
        bean.setPlacementId(optLong(entry, "PLACEMENT_ID"));
        bean.setCampaignId(optLong(entry, "CAMPAIGN_ID"));
        bean.setCountry(entry.optString("COUNTRY", null));
        String network = entry.optString("AD_NETWORK", null);
        if (network != null) {
            try {
                // valueOf needs the exact constant name, case included, so "start_app" would be
                // logged as unknown.
                bean.setAdNetwork(AdNetwork.valueOf(network));
            } catch (IllegalArgumentException e) {
                AdClientLog.d("AdClientSDK", "Unknown ad network in response: " + network);
            }
        }
        JSONObject networkParameters = entry.optJSONObject("AD_NETWORK_PARAMETERS");
        if (networkParameters != null) {
            bean.setServer(networkParameters.optString("SERVE_DOMAIN", null));
        }
        String hash = entry.optString("HASH", null);
        String signature = entry.optString("SIGNATURE", null);
        bean.setHash(hash);
        bean.setSignature(signature);
        bean.setValid(hash != null && signature != null);
        bean.setImpressionBeacons(toArray(entry.optJSONArray("IMPRESSION_BEACONS")));
        bean.setNoImpressionBeacons(toArray(entry.optJSONArray("NO_IMPRESSION_BEACONS")));
        bean.setClickBeacons(toArray(entry.optJSONArray("CLICK_BEACONS")));
        bean.setAdOpportunityBeacons(toArray(entry.optJSONArray("AD_OPPORTUNITY_BEACONS")));
        return bean;
    }

    private static Long optLong(JSONObject json, String key) {
        // has is checked first because optLong gives 0 for a missing key; a present value that is
        // not a number still gives 0.
        return json.has(key) ? json.optLong(key) : null;
    }

    private static String[] toArray(JSONArray array) {
        if (array == null) {
            // A missing list stays null, while an empty JSON array gives a zero-length array.
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}
