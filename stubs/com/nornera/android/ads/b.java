// Stand-in for part of the NorneRa (In Loco Media) SDK internals the in-tree NorneRa facade calls: only the members called; it serves nothing and makes no network traffic.
package com.nornera.android.ads;

import android.app.Activity;
import android.content.Context;

import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.location.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.location.core.communication.listeners.StoresRequestListener;
import com.nornera.android.location.listeners.LocationListener;

import java.util.Locale;

/**
 * Stand-in for the SDK's service entry: requests are accepted and never answered, there are no
 * notification ads, and the enabled flags are kept in memory.
 */
public class b {

    private static boolean notificationAdEnabled;
    private static boolean locationTrackingEnabled;

    public static void a(Context context, c options) {
    }

    public static void f(Context context, LocationListener listener) {
    }

    public static void c(Context context, LocationListener listener) {
    }

    public static void d(Context context, LocationListener listener) {
    }

    public static void e(Context context, LocationListener listener) {
    }

    public static void a(Context context, LocationListener listener) {
    }

    public static void b(Context context, LocationListener listener) {
    }

    public static void a(Context context, RetailsRequestListener listener) {
    }

    public static Request a(Context context, String retailId, Locale locale, StoresRequestListener listener) {
        return new Request();
    }

    public static Request a(Context context, String retailId, RetailMapsRequestListener listener) throws NorneRaAPIException {
        return new Request();
    }

    public static Request a(Context context, String retailId, boolean thumbnail, ImageRequestListener listener) {
        return new Request();
    }

    public static Request a(Context context, String retailId, ImageRequestListener listener) {
        return new Request();
    }

    public static Request b(Context context, String retailId, ImageRequestListener listener) {
        return new Request();
    }

    public static Request b(Context context, String retailId, boolean highResolution, ImageRequestListener listener) {
        return new Request();
    }

    public static Request a(Context context, String retailId, String mapId, RetailMapImageRequestListener listener) {
        return new Request();
    }

    public static Request a(Context context, String retailId, String mapId, boolean mapImage, RetailMapImageRequestListener listener) {
        return new Request();
    }

    public static void a(Context context, NotificationAdRequest request) {
    }

    public static boolean b(Context context) {
        return notificationAdEnabled;
    }

    public static void a(Activity activity, boolean enabled) {
        notificationAdEnabled = enabled;
    }

    public static NotificationAdResponse a(Context context, String campaignId) {
        return null;
    }

    public static void b(Context context, String campaignId) {
    }

    public static boolean c(Context context, String campaignId) {
        return false;
    }

    public static boolean a(Context context) {
        return locationTrackingEnabled;
    }

    public static void a(Context context, boolean enabled) {
        locationTrackingEnabled = enabled;
    }

    public static void a(Activity activity, String[] permissions, boolean rationale, PermissionsListener listener) {
    }

    public static void c(Activity activity, boolean rationale) {
    }

    public static void b(Activity activity, boolean rationale) {
    }
}
