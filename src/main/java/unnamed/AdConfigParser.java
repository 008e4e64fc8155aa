/*
 * Reads ad settings from a view's XML attributes into a map keyed by ParamsType, then turns that
 * map into a URL query string for ad requests. getParams parses only after checkPermissions passes
 * and a placement key is found, and caches the result in the params field; setParams can supply a
 * map instead. The attribute helpers look in the app-package namespace first, then in res-auto,
 * and resolve "@<id>" values through the app's resources. buildUrlParams and getTargetingParams go
 * through getParams, so they may start a parse; getPlacementKey and setTargetingParams only touch
 * the cached map.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AdConfigParser {

    /**
     * Chooses the defaults: the native API value gives a default refresh interval of 0, any other
     * value gives 30, and it is passed to Util.getBaseUrl when no server URL is configured.
     */
    private String adsApi;
    private Context context;
    /**
     * Null when built with the two-argument constructor, so getParams has nothing to parse unless
     * setParams supplied a map.
     */
    private AttributeSet attrs;
    /**
     * Cached parse result; it stays null after a failed parse, so the next getParams call parses
     * again.
     */
    private Map<ParamsType, Object> params;

    public AdConfigParser(Context context, String adsApi) {
        this.context = context;
        this.adsApi = adsApi;
    }

    public AdConfigParser(AttributeSet attrs, Context context, String adsApi) {
        this(context, adsApi);
        this.attrs = attrs;
    }

    /**
     * Only a missing INTERNET permission makes this return false; missing phone-state or location
     * permissions just log warnings. Location counts as granted when either the fine or the coarse
     * permission is declared.
     */
    public static boolean checkPermissions(Context context){
        boolean result = true;
        List<String> permissions = Util.getOwnPermissions(context);



        if (!permissions.contains("android.permission.INTERNET")) {
            AdClientLog.e("AdClientSDK", "Cannot perform ad request without Internet permission! Open manifest.xml and just before the final </manifest> tag add: <uses-permission sdk:name=\"sdk.permission.INTERNET\" />", null);
            result = false;
        } else {
            if (!permissions.contains("android.permission.READ_PHONE_STATE")) {
                AdClientLog.w("AdClientSDK", "Cannot get device ID (IMEI) without READ_PHONE_STATE permission! Some Ad Networks may become  inaccessible. Open manifest.xml and just add before the final </manifest> tag: <uses-permission sdk:name=\"sdk.permission.READ_PHONE_STATE\" />", null);
            }
            if (!permissions.contains("android.permission.ACCESS_FINE_LOCATION") && !permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                AdClientLog.w("AdClientSDK", "No location information sources allowed."
                        + "To enable geolocation targeting add <uses-permission sdk:name=\"sdk.permission.ACCESS_COARSE_LOCATION\" /> or <uses-permission sdk:name=\"sdk.permission.ACCESS_FINE_LOCATION\" /> before the final </manifest> tag in your manifest.xml file", null);
            }
        }
        return result;
    }


    /**
     * Namespace for attributes declared under the app's own package, for example
     * ".../apk/res/com.example.app".
     */
    private String getResNamespace() {
        return "http://schemas.android.com/apk/res/" + context.getPackageName();
    }

    private String getStringAttr(ParamsType key) {
        String stringAttr = attrs.getAttributeValue(getResNamespace(), key.getCodeField());
        if (stringAttr == null) {
            stringAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", key.getCodeField());
        }
        if (isResourceReference(stringAttr)) {
            stringAttr = context.getResources().getString(Integer.valueOf(stringAttr.substring(1, stringAttr.length())));
        }
        return stringAttr;
    }

    /**
     * The reference check reads the code-field name, while the plain integer read uses the
     * URL-field name, with the package namespace first, res-auto as its default and defaultVal
     * last.
     */
    private int getIntAttr(ParamsType key, int defaultVal) {
        String intAttrStr = attrs.getAttributeValue(getResNamespace(), key.getCodeField());
        if (intAttrStr == null) {
            intAttrStr = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", key.getCodeField());
        }

        if (isResourceReference(intAttrStr)){
            return context.getResources().getInteger(Integer.valueOf(intAttrStr.substring(1, intAttrStr.length())));
        } else {
            return attrs.getAttributeIntValue(getResNamespace(), key.getUrlField(), attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", key.getUrlField(), defaultVal));
        }
    }

    private boolean isResourceReference(String res) {
        return res != null && res.contains("@");
    }

    /**
     * Returns a read-only view when a map is cached. Otherwise it returns null when there are no
     * attrs, when the INTERNET check fails, or when the placement key is missing or empty; only a
     * complete parse is cached.
     */
    public Map<ParamsType, Object> getParams() {
        if (params != null) {
            return Collections.unmodifiableMap(params);
        } else {
            if (attrs == null) {
                AdClientLog.e("AdClientSDK", "No configuration parameters found.", null);
                return null;
            } else {
                Map<ParamsType, Object> params = null;
                if (checkPermissions(context)) {
                    params = new HashMap<ParamsType, Object>();
                    AdClientLog.d("AdClientSDK", "Starting parsing data.", null);
                    // Color.parseColor takes forms such as "#RRGGBB"; a missing value or any parse
                    // error gives TRANSPARENT, so VIEW_BACKGROUND is never stored as null.
                    Integer viewBackground = null;
                    try {
                        String viewBackgroundStr = getStringAttr(ParamsType.VIEW_BACKGROUND);
                        if (viewBackgroundStr != null) {
                            viewBackground = Color.parseColor(viewBackgroundStr);
                        } else {
                            viewBackground = Color.TRANSPARENT;
                            AdClientLog.d("AdClientSDK", "viewBackground applying defaults: TRANSPARENT.", null);
                        }
                    } catch (Exception e) {
                        AdClientLog.e("AdClientSDK", "Error while parsing viewBackground parameter value, applying defaults: TRANSPARENT.", e);
                        viewBackground = Color.TRANSPARENT;
                    }
                    params.put(ParamsType.VIEW_BACKGROUND, viewBackground);


                    // Integer.decode takes decimal or "0x" hex, so "0x10" gives 16; a missing or
                    // unparsable value leaves null, and that null is still put into the map.
                    Integer titleBackgroundResId = null;
                    try {
                        String titleBackgroundResIdStr = getStringAttr(ParamsType.TITLE_BACKGROUND_RES_ID);
                        if (titleBackgroundResIdStr != null) {
                            titleBackgroundResId = Integer.decode(titleBackgroundResIdStr);
                        } else {
                            AdClientLog.d("AdClientSDK", "titleBackground applying defaults: TRANSPARENT.");
                        }
                    } catch (Exception e) {
                        AdClientLog.e("AdClientSDK", "Error while parsing titleBackground parameter value, applying defaults: TRANSPARENT.", e);
                    }
                    params.put(ParamsType.TITLE_BACKGROUND_RES_ID, titleBackgroundResId);


                    String adPlacementKey = getStringAttr(ParamsType.AD_PLACEMENT_KEY);

                    if (adPlacementKey != null && !adPlacementKey.equals("")) {
                        params.put(ParamsType.AD_PLACEMENT_KEY, adPlacementKey.trim());
                        params.put(ParamsType.ADTYPE, getStringAttr(ParamsType.ADTYPE));

                        String url = getStringAttr(ParamsType.AD_SERVER_URL);
                        if (url != null && !url.equals("")) {
                            params.put(ParamsType.AD_SERVER_URL, url.trim());
                        } else {  // default scenario
                            AdClientLog.e("AdClientSDK", "No url found.Rolling back to default...", null);
                            params.put(ParamsType.AD_SERVER_URL, Util.getBaseUrl(null, adsApi, false));
                        }

                        // 0 stays 0 and turns auto-refresh off; any other value below 30,
                        // negatives included, becomes 30, and anything above 90 becomes 90. For
                        // example 10 gives 30, 45 stays 45 and 120 gives 90.
                        Integer refreshInterval = getIntAttr(ParamsType.REFRESH_INTERVAL, adsApi.equals(Util.ADS_API_NATIVE) ? 0 : 30);
                        AdClientLog.d("AdClientSDK", "!!!!!! Refresh interval =" + refreshInterval);
                        if (refreshInterval == 0) {
                            AdClientLog.d("AdClientSDK", "Refresh interval = 0, auto-refreshing blocked");
                        } else if (refreshInterval < 30) {
                            refreshInterval = 30;
                            AdClientLog.d("AdClientSDK", "Minimum refresh interval exceed - setting to default 30 sec");
                        }
                        if (refreshInterval > 90) {
                            refreshInterval = 90;
                            AdClientLog.d("AdClientSDK", "Maximum refresh interval exceed - setting to default 90 sec");
                        }


                        params.put(ParamsType.REFRESH_INTERVAL, refreshInterval);


                        // CUSTOM and TEXT_ALIGN are stored as raw strings, possibly null; a Map
                        // value for CUSTOM, which buildUrlParams expands, can come in through
                        // setParams.
                        String customStr = getStringAttr(ParamsType.CUSTOM);
                        params.put(ParamsType.CUSTOM, customStr);
                        String textAlign = getStringAttr(ParamsType.TEXT_ALIGN);
                        params.put(ParamsType.TEXT_ALIGN, textAlign);


                        AdClientLog.d("AdClientSDK", "Finished parsing data.");
                        this.params = params;
                    } else {
                        AdClientLog.e("AdClientSDK", "No key found.", null);
                        // Returns without caching, so a later call parses again.
                        return null;
                    }
                } else {
                    AdClientLog.e("AdClientSDK", "Execution aborted due to configuration errors. See debug log for more information.", null);
                }
                return params;
            }
        }
    }

    /**
     * Reads the cached map directly and never starts a parse, so this is null until getParams has
     * succeeded or setParams was called.
     */
    public String getPlacementKey() {
        if (params != null && params.get(ParamsType.AD_PLACEMENT_KEY) != null) {
            return (String) params.get(ParamsType.AD_PLACEMENT_KEY);
        }
        return null;
    }

    public AdConfigParser setParams(Map<ParamsType, Object> params) {
        this.params = params;
        return this;
    }

    /**
     * Writes into the cached map itself, not the read-only view that getParams returns; with no
     * cached map the call does nothing.
     */
    public void setTargetingParams(TargetingParams tParams) {
        if (params != null) {
            params.put(ParamsType.TARGETING_PARAMS, tParams);
        }
    }

    /**
     * Works on a copy of the parameters, so APP_BUNDLE and the default CHANNEL never reach the
     * cache. Pair order follows HashMap iteration. A non-null adPlacementKey or channel argument
     * replaces the stored value; the channel is URL-encoded and the key is not.
     */
    public String buildUrlParams(String adPlacementKey, String channel) {
        StringBuilder tmp = new StringBuilder();

        Map<ParamsType, Object> paramsTmp = new HashMap<ParamsType, Object>(getParams());
        paramsTmp.put(ParamsType.APP_BUNDLE, context.getPackageName());

        // applying default value of CHANNEL if no user value
        if (!paramsTmp.containsKey(ParamsType.CHANNEL)) {
            paramsTmp.put(ParamsType.CHANNEL, context.getPackageName());
        }
        // building url
        Set<Entry<ParamsType, Object>> entries = paramsTmp.entrySet();
        for (Entry<ParamsType, Object> e : entries) {
            // Entries whose type is not a URL part, or whose value is null, are skipped.
            if (e.getKey().isUrlPart() && e.getValue() != null) {
                if (e.getKey() == ParamsType.CUSTOM) {
                    try {
                        // A Map gives one "cp.<name>=<encoded value>" pair per entry, so {age=30}
                        // becomes "cp.age=30&"; any other value is appended unchanged as
                        // ready-made query text. An exception is logged, and the remaining entries
                        // are still processed.
                        if (e.getValue() instanceof Map) {
                            Map<String, Object> customParams = (Map<String, Object>) e.getValue();

                            Iterator<Entry<String, Object>> ei = customParams.entrySet().iterator();
                            while (ei.hasNext()) {
                                Entry<String, Object> ce = ei.next();
                                tmp.append("cp.").append(ce.getKey()).append("=").append(Util.urlEncode(ce.getValue().toString())).append("&");
                            }
                        } else {
                            tmp.append(e.getValue()).append("&");
                        }
                    } catch (Exception ex) {
                        AdClientLog.e("AdClientSDK", ex.getMessage(), ex);
                    }
                } else if (e.getKey() == ParamsType.AD_PLACEMENT_KEY) {
                    tmp.append(e.getKey().getUrlField()).append("=").append((adPlacementKey != null) ? adPlacementKey : e.getValue()).append("&");
                } else if (e.getKey() == ParamsType.CHANNEL) {
                    tmp.append(e.getKey().getUrlField()).append("=").append((channel != null) ? Util.urlEncode(channel) : Util.urlEncode(e.getValue().toString())).append("&");
                } else  {
                    // Appended with toString and no URL encoding.
                    tmp.append(e.getKey().getUrlField()).append("=").append(e.getValue().toString()).append("&");
                }
            }
        }
        // drop the trailing '&'
        String affectedParams = (tmp.lastIndexOf("&") != -1) ? tmp.deleteCharAt(tmp.lastIndexOf("&")).toString() : tmp.toString();

        // Every pair ends with '&' and the last one was removed, giving for example "a=1&b=2", or
        // "" when no entry qualified.
        return affectedParams;
    }

    /**
     * Goes through getParams, so it may parse; returns null when parsing fails or when the stored
     * value is not a TargetingParams.
     */
    public TargetingParams getTargetingParams() {
        Map<ParamsType, Object> allParamsMap = getParams();
        return (allParamsMap != null && allParamsMap.containsKey(ParamsType.TARGETING_PARAMS) && (allParamsMap.get(ParamsType.TARGETING_PARAMS) instanceof TargetingParams)) ? (TargetingParams) allParamsMap.get(ParamsType.TARGETING_PARAMS) : null;
    }

}
