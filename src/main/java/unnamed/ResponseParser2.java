/*
 * Turns one ad-server JSON object into an AdResponse. toAdResponse calls each private reader in
 * turn, and each uses opt accessors on the stored JSONObject, so absent keys give defaults instead
 * of exceptions. Text fields are renamed to asset keys, and only the first icon and the first
 * image are kept. Beacon entries are split by their type into the four URL lists of an
 * ImpressionTrackingBean.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser2 {
    private JSONObject json;

    ResponseParser2(final JSONObject jsonResponse) {
        this.json = jsonResponse;
    }

    /**
     * Falls back to "unknown" when "type" is absent.
     */
    private String getType() {
        return json.optString("type", "unknown");
    }

    private String getMessage() {
        return json.optString("message", null);
    }

    private String getVersion() {
        return json.optString("version");
    }

    /**
     * 0 stands for a missing or non-numeric bannerId; getPlacementId below works the same way.
     */
    private int getBannerId() {
        return json.optInt("bannerId", 0);
    }

    private int getPlacementId() {
        return json.optInt("placementId", 0);
    }

    /**
     * Only keys with a real, non-null value are copied: {"title":"A","subtitle":null} gives just
     * title_asset=A. The JSON name ctaText maps to cta_asset, and no sponsored, age or warning
     * asset is set here.
     */
    private Map<String, String> parseTextAssets() {
        Map<String, String> assets = new HashMap<>();
        if (hasNonNullValue("title")) {
            assets.put("title_asset", json.optString("title", null));
        }
        if (hasNonNullValue("subtitle")) {
            assets.put("subtitle_asset", json.optString("subtitle", null));
        }
        if (hasNonNullValue("description")) {
            assets.put("description_asset", json.optString("description", null));
        }
        if (hasNonNullValue("rating")) {
            assets.put("rating_asset", json.optString("rating", null));
        }
        if (hasNonNullValue("ctaText")) {
            assets.put("cta_asset", json.optString("ctaText", null));
        }
        return assets;
    }

    /**
     * Icons and images are read the same way. Non-object array entries are skipped, each object
     * becomes a URL-based AssetImage whose width and height default to 0, and only the first
     * becomes icon_img or main_img. An empty array, a non-array value or one with no objects adds
     * no key.
     */
    private Map<String, AssetImage> parseImageAssets() {
        Map<String, AssetImage> assets = new HashMap<>();

        if (hasNonNullValue("icons")) {
            ArrayList<AssetImage> list = new ArrayList<>();
            final JSONArray iconsJsonArray = json.optJSONArray("icons");

            if (iconsJsonArray != null) {
                for (int i = 0; i < iconsJsonArray.length(); i++) {
                    final JSONObject o = iconsJsonArray.optJSONObject(i);
                    if (o != null) {
                        list.add(new AssetImage(
                                o.optString("url", null),
                                o.optInt("width", 0),
                                o.optInt("height", 0)));
                    }
                }
            }

            if (list.size() > 0) {
                assets.put("icon_img", list.get(0));
            }
        }

        if (hasNonNullValue("images")) {
            ArrayList<AssetImage> list = new ArrayList<>();
            final JSONArray imagesJsonArray = json.optJSONArray("images");

            if (imagesJsonArray != null) {
                for (int i = 0; i < imagesJsonArray.length(); i++) {
                    final JSONObject o = imagesJsonArray.optJSONObject(i);
                    if (o != null) {
                        list.add(new AssetImage(
                                o.optString("url", null),
                                o.optInt("width", 0),
                                o.optInt("height", 0)));
                    }
                }
            }

            if (list.size() > 0) {
                assets.put("main_img", list.get(0));
            }
        }

        return assets;
    }

    private String getClickUrl() {
        return json.optString("clickUrl", null);
    }

    /**
     * Both network readers return null when "appNetwork" is missing or not an object.
     */
    private String getAdNetworkName() {
        final JSONObject appNetworkObject = json.optJSONObject("appNetwork");
        return appNetworkObject != null ? appNetworkObject.optString("name", null) : null;
    }

    private JSONObject getAdNetworkParams() {
        final JSONObject appNetworkObject = json.optJSONObject("appNetwork");
        return appNetworkObject != null ? appNetworkObject.optJSONObject("parameters") : null;
    }

    /**
     * With no beacons array, or an empty one, the bean is returned without any of its setters
     * called.
     */
    private ImpressionTrackingBean parseImpressionsTrackingBean() {
        final ImpressionTrackingBean impressionsTrackingBean = new ImpressionTrackingBean();

        final JSONArray beaconsArray = json.optJSONArray("beacons");
        if (beaconsArray != null && beaconsArray.length() > 0) {
            impressionsTrackingBean.setImpressionBeacons(parseBeaconUrls(beaconsArray, "impression"));
            impressionsTrackingBean.setNoImpressionBeacons(parseBeaconUrls(beaconsArray, "noImpression"));
            impressionsTrackingBean.setClickBeacons(parseBeaconUrls(beaconsArray, "click"));
            impressionsTrackingBean.setAdOpportunityBeacons(parseBeaconUrls(beaconsArray, "adOpportunity"));
        }

        return impressionsTrackingBean;
    }

    /**
     * Scans the whole array once per type, so one response takes four passes. Order is kept, and
     * an entry of that type without a url adds null. Example:
     * [{type:impression,url:a},{type:click,url:b},{type:impression}] gives impression → [a, null].
     */
    private static String[] parseBeaconUrls(final JSONArray beaconsArray, final String type) {
        final ArrayList<String> urls = new ArrayList<String>();

        for (int i = 0; i < beaconsArray.length(); i++) {
            final JSONObject beacon = beaconsArray.optJSONObject(i);
            if (beacon != null) {
                if (beacon.optString("type").equals(type)) {
                    urls.add(beacon.optString("url", null));
                }
            }
        }
        return urls.toArray(new String[urls.size()]);
    }

    /**
     * True only when the key exists and its value is not JSON null; a JSONException from get
     * counts as false.
     */
    private boolean hasNonNullValue(final String key) {
        try {
            return json.has(key) && json.get(key) != null && json.get(key) != JSONObject.NULL;
        } catch (final JSONException e) {
            return false;
        }
    }

    /**
     * Fills every AdResponse field except adNetwork and nativeAdWrapper, and also stores the whole
     * JSON as text.
     */
    AdResponse toAdResponse() {
        final AdResponse response = new AdResponse();
        response.setJson(this.json.toString());
        response.setResponseType(this.getType());
        response.setVersion(this.getVersion());
        response.setErrorMessage(this.getMessage());
        response.setBannerId(this.getBannerId());
        response.setPlacementId(this.getPlacementId());
        response.setAdNetworkName(this.getAdNetworkName());
        response.setAdNetworkParams(this.getAdNetworkParams());
        response.setClickUrl(this.getClickUrl());
        response.setTextAssets(this.parseTextAssets());
        response.setImageAssets(this.parseImageAssets());
        response.setImpressionsTrackingBean(this.parseImpressionsTrackingBean());

        return response;
    }
}
