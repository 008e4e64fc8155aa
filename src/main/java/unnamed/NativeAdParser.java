/*
 * Turns the online API's JSON response into a NativeAdInfo. It gathers the ads from all ad units,
 * keys them by creative image dimensions and keeps the 1200x627 one. A missing required key raises
 * JSONException. When no ad has that size the result is null, which NativeAd2's load task reports
 * as no fill.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for native ad.
 *
 */
class NativeAdParser  {

    /**
     * Parse a response message from the online api. Create the data
     * structures.
     *
     * @param onlineApiJson raw string
     * @param adUnitId the ad unit id
     * @return NativeAdInfo
     *
     * @throws JSONException the exception encoding/decoding errors
     */
    public NativeAdInfo parse(String onlineApiJson, String adUnitId) throws JSONException {
        // A malformed body, or a missing ad_units or response_id, throws JSONException before any
        // ad is examined.
        JSONObject response = new JSONObject(onlineApiJson);
        JSONArray adUnits = response.getJSONArray("ad_units");
        String responseId = response.getString("response_id");

        NativeAdInfo nativeAdInfo;
        JSONObject ad = findAdByDimensions(adUnits);
        if (ad != null) {
            // The casts throw ClassCastException if app_info or creatives is not an object;
            // NativeAd2's load task catches every exception and reports it as OTHER.
            JSONObject appInfo = (JSONObject) ad.get("app_info");
            String title = appInfo.getString("app_name");
            String description = appInfo.getString("app_description");
            // The call to action is fixed and not read from the response.
            String cta = "INSTALL";
            double starRating = appInfo.getDouble("app_rating");
            String iconImageUrl = appInfo.getString("app_icon");
            String storeUrl = appInfo.getString("app_store_page");

            JSONObject trackingUrls = ad.getJSONObject("tracking_urls");
            String impressionUrl = trackingUrls.getString("impression_url");
            String clickUrl = trackingUrls.getString("click_url");

            JSONObject creatives = (JSONObject)ad.get("creatives");
            String bannerUrl = creatives.getString("image_url");

            nativeAdInfo = new NativeAdInfo();
            nativeAdInfo.responseId = responseId;
            nativeAdInfo.adUnitId = adUnitId;
            nativeAdInfo.title = title;
            nativeAdInfo.description = description;
            nativeAdInfo.callToAction = cta;
            nativeAdInfo.starRating = starRating;
            nativeAdInfo.iconUrl = iconImageUrl;
            nativeAdInfo.bannerUrl = bannerUrl != null ? bannerUrl : iconImageUrl;
            nativeAdInfo.storeUrl = storeUrl;
            nativeAdInfo.impressionUrls = new ArrayList<>();
            nativeAdInfo.impressionUrls.add(impressionUrl);
            nativeAdInfo.clickUrl = clickUrl;


        } else {
            nativeAdInfo = null;
        }

        return nativeAdInfo;
    }

    /**
     * Find the ad whose image dimensions are 1200x627.
     *
     * @param adUnits the json ad units
     * @return JSONObject
     *
     * @throws JSONException the exception encoding/decoding errors
     */
    private JSONObject findAdByDimensions(JSONArray adUnits) throws JSONException {
        // Keys are the creatives' image_dimensions strings. When several ads share a size, the
        // last one seen, in unit order and then ad order, wins. For example, 1200x627 ads in units
        // 0 and 1 leave the unit 1 ad.
        Map<String, JSONObject> sizesMap = new HashMap<>(adUnits.length());
        for (int i=0; i< adUnits.length(); i++) {
            JSONArray ads = ((JSONObject)adUnits.get(i)).getJSONArray("ads");
            for (int j = 0; j < ads.length(); j++) {
                JSONObject ad = (JSONObject) ads.get(j);
                String dimensions = ((JSONObject)ad.get("creatives")).getString("image_dimensions");
                sizesMap.put(dimensions, ad);
            }
        }

        // The match is on the exact string, so an ad listed as 1200X627 or 1200x628 gives null.
        return sizesMap.get("1200x627");

    }



}
