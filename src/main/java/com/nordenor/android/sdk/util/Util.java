package com.nordenor.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.common.io.CharStreams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the ad SDK: server URLs, request parameters, JSON, intents and web views.
 */
public final class Util {

    /** Path of the banner/interstitial request on the ad server. */
    public static final String ADS_API = "adserver/ads";
    /** Path of the native ad request on the ad server. */
    public static final String ADS_API_NATIVE = "adserver/native";

    /**
     * Server used when the configuration names none; the app configures the same literal host
     * (MainController, SearchActivity). Tests and the start resolve it to the local stand-in.
     */
    private static final String DEFAULT_SERVER_URL = "http://appservestar.com/";

    private Util() {
    }

    /**
     * The server base URL without a trailing slash, followed by "/api" when api is given. A domain
     * without a scheme gets https:// when secure, else http://.
     */
    public static String getBaseUrl(String domain, String api, boolean secure) {
        String base = (domain == null || domain.trim().length() == 0) ? DEFAULT_SERVER_URL : domain.trim();
        if (!base.contains("://")) {
            base = (secure ? "https://" : "http://") + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return api == null ? base : base + "/" + api;
    }

    /** Appends "name=value" (value URL-encoded), separated by '&' from what is there; a null value adds nothing. */
    public static void appendUrlParam(StringBuilder sb, String name, String value) {
        if (value == null) {
            return;
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '&' && sb.charAt(sb.length() - 1) != '?') {
            sb.append('&');
        }
        sb.append(name).append('=').append(urlEncode(value));
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Connection parameters for the ad request, or null when the device is offline. */
    public static String getConnectionParamsIfOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        appendUrlParam(sb, "connection_type", info.getTypeName());
        if (info.getSubtypeName() != null && info.getSubtypeName().length() > 0) {
            appendUrlParam(sb, "connection_subtype", info.getSubtypeName());
        }
        return sb.toString();
    }

    public static String getMd5Hex(String s) {
        return Hashing.md5().hashString(s, Charsets.UTF_8).toString();
    }

    public static String getSha1Hex(String s) {
        return Hashing.sha1().hashString(s, Charsets.UTF_8).toString();
    }

    /** The permissions the app's manifest requests. */
    public static List<String> getOwnPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return new ArrayList<String>(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            AdClientLog.e("AdClientSDK", e.getMessage(), e);
        }
        return new ArrayList<String>();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens the URL in a browsing activity; false when none can take it. */
    public static boolean openBrowsableIfPossible(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!isActivityAvailableForIntent(context, intent)) {
            AdClientLog.w("AdClientSDK", "No activity found to open " + url, null);
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean isActivityAvailableForIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isPackageInstalled(Context context, String packageName, int versionCode) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isHoneycombPlus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIceCreamSandwichPlus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Runs JavaScript in the web view. */
    public static void evalJsCode(String js, WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

    public static String inputStreamToString(InputStream inputStream) throws IOException {
        return CharStreams.toString(new InputStreamReader(inputStream, Charsets.UTF_8));
    }

    /** The text as a JSON object, or null when it is none. */
    public static JSONObject testJSON(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Map<Long, String> toSubIdMap(JSONObject json) throws JSONException {
        Map<Long, String> map = new HashMap<Long, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(Long.valueOf(key), json.getString(key));
        }
        return map;
    }

    public static JSONObject mapToJSON(Map<Long, String> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<Long, String> e : map.entrySet()) {
            try {
                json.put(String.valueOf(e.getKey()), e.getValue());
            } catch (JSONException ex) {
                AdClientLog.e("AdClientSDK", ex.getMessage(), ex);
            }
        }
        return json;
    }
}
