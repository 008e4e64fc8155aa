package com.nornera.android;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.b;
import com.nornera.android.ads.c;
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
 * Static facade: every method forwards its arguments unchanged. Most targets share a name (b.a,
 * b.b, b.c), so the declared argument types pick the overload. Changing a parameter's type, say
 * from one listener interface to another, can switch the target without a compile error.
 */
public final class NorneRa {

    /**
     * The private constructor keeps callers from instantiating a class that has only static
     * members.
     */
    private NorneRa() {
    }

    /**
     * Initializes the NorneRa SDK.
     *
     * @param context application context.
     * @param options not used; the options stored for the context are used instead.
     */
    public static void init(@NonNull Context context, NorneRaOptions options) {
        // The options argument is never read, so passing null or a freshly built instance gives
        // the same result here.
        b.a(context, c.a(context));
    }

    /**
     * Request location once.
     *
     * @param context  application context.
     * @param listener a {@link LocationListener} to notify about location updates.
     */
    public static void requestLocation(Context context, LocationListener listener) {
        b.f(context, listener);
    }

    /**
     * Request location updates.
     *
     * @param context  application context.
     * @param listener a {@link LocationListener} to notify about location updates.
     */
    public static void requestLocationUpdates(Context context, LocationListener listener) {
        b.c(context, listener);
    }

    /**
     * Stop location updates.
     *
     * @param context  application context.
     * @param listener a {@link LocationListener} to notify about location updates.
     */
    public static void removeLocationUpdates(Context context, LocationListener listener) {
        b.d(context, listener);
    }

    /**
     * Request location once with Maps.
     *
     * @param context  application context.
     * @param listener a {@link LocationListener} to notify about location updates.
     */
    public static void requestMapsLocation(Context context, LocationListener listener) {
        b.e(context, listener);
    }

    /**
     * Request location updates with Maps.
     *
     * @param context  application context.
     * @param listener a {@link LocationListener} to notify about location updates.
     */
    public static void requestMapsLocationUpdates(Context context, LocationListener listener) {
        b.a(context, listener);
    }

    /**
     * Stop location updates with Maps.
     *
     * @param context  application context.
     * @param listener a {@link LocationListener} to notify about location updates.
     */
    public static void removeMapsLocationUpdates(Context context, LocationListener listener) {
        b.b(context, listener);
    }

    /**
     * Request a list of Retails available.
     *
     * @param context  application context.
     * @param listener a {@link RetailsRequestListener} to notify about request callbacks.
     */
    public static void requestRetails(Context context, RetailsRequestListener listener) {
        // Returns no Request, unlike requestStores and requestMaps, so callers get no handle for
        // this call.
        b.a(context, listener);
    }

    /**
     * Request the stores of a Retail.
     *
     * @param context  application context.
     * @param retailId Retail id to request stores from.
     * @param listener a {@link StoresRequestListener} to notify about request callbacks.
     */
    public static Request requestStores(Context context, String retailId, Locale locale, StoresRequestListener listener) {
        // The locale is forwarded as given; nothing here substitutes a default when it is null.
        return b.a(context, retailId, locale, listener);
    }

    /**
     * Request the list of maps of a Retail.
     *
     * @param context  application context.
     * @param retailId Retail id to request maps from.
     * @param listener a {@link RetailMapsRequestListener} to notify about maps info.
     */
    public static Request requestMaps(Context context, String retailId, RetailMapsRequestListener listener) throws NorneRaAPIException {
        // Only this request declares the checked NorneRaAPIException, so callers must catch or
        // rethrow it, unlike the other request methods.
        return b.a(context, retailId, listener);
    }

    /**
     * Request a retail image.
     *
     * @param listener a {@link ImageRequestListener} to notify about request progress callbacks
     */
    public static Request requestRetailImage(Context context, String retailId, boolean requestThumbnail, ImageRequestListener listener) {
        return b.a(context, retailId, requestThumbnail, listener);
    }

    /**
     * Request a retail image.
     *
     * @param context application context.
     * @param listener {@link ImageRequestListener} to be notified when image is downloaded.
     *
     * @return the started request.
     */
    public static Request requestRetailImage(Context context, String retailId, ImageRequestListener listener) {
        return b.a(context, retailId, listener);
    }

    /**
     * This name has a capital N and is distinct from requestRetailImageThumbnail, which also takes
     * a boolean. Both are public, so renaming either one breaks callers.
     */
    public static Request requestRetailImageThumbNail(Context context, String retailId, ImageRequestListener listener) {
        return b.b(context, retailId, listener);
    }

    public static Request requestRetailImageThumbnail(Context context, String retailId, boolean highResolution,
        ImageRequestListener listener) {
        return b.b(context, retailId, highResolution, listener);
    }

    /**
     * Request a map image.
     *
     * @param context  application context.
     * @param retailId Retail id to request maps from.
     * @param mapId    Map id to request image from.
     * @param listener a {@link RetailMapImageRequestListener} to notify about maps image.
     */
    public static Request requestMapImage(Context context, String retailId, String mapId, RetailMapImageRequestListener listener) {
        return b.a(context, retailId, mapId, listener);
    }

    /**
     * Request a map image with image type selection.
     *
     * @param context  application context.
     * @param retailId Retail id to request maps from.
     * @param mapId    Map id to request image from.
     * @param listener a {@link RetailMapImageRequestListener} to notify about maps image.
     */
    public static Request requestMapImage(Context context, String retailId, String mapId, boolean
        mapImage, RetailMapImageRequestListener listener) {
        return b.a(context, retailId, mapId, mapImage, listener);
    }

    /**
     * Set the request used for notification ads.
     *
     * @see NotificationAdRequest
     */
    public static void setNotificationAdRequest(Context context, NotificationAdRequest request) {
        b.a(context, request);
    }

    /**
     * Check if notifications are enabled.
     */
    public static boolean isNotificationAdEnabled(Context context) {
        return b.b(context);
    }

    /**
     * Convenience method to enable notifications.
     *
     * @param activity calling activity.
     * @param enabled  if notification is enabled.
     */
    public static void setNotificationAdEnabled(Activity activity, boolean enabled) {
        // Takes an Activity, unlike isNotificationAdEnabled, so it cannot be called with an
        // application or service context. setLocationTrackingEnabled also calls b.a with a
        // boolean, so widening this parameter to Context could bind both methods to the same
        // overload.
        b.a(activity, enabled);
    }

    public static NotificationAdResponse getNotificationById(Context context, String campaignId) {
        return b.a(context, campaignId);
    }

    /**
     * Show a notification given a campaign Id.
     *
     * @param context    application context.
     * @param campaignId related campaign.
     */
    public static void showNotificationById(Context context, String campaignId) {
        b.b(context, campaignId);
    }

    /**
     * Try to discard a notification.
     *
     * @param context    application context.
     * @param campaignId related campaign.
     */
    public static boolean discardNotificationById(Context context, String campaignId) {
        return b.c(context, campaignId);
    }

    /**
     * Check if location tracking is enabled
     */
    public static boolean isLocationTrackingEnabled(Context context) {
        return b.a(context);
    }

    /**
     * Set location tracking.
     */
    public static void setLocationTrackingEnabled(Context context, boolean enabled) {
        b.a(context, enabled);
    }

    /**
     * Request permissions at runtime.
     *
     * @param activity  calling activity.
     * @param rationale if should show a rationale on re-asks.
     * @param permission the permissions to be requested.
     * @param listener  callback.
     */
    public static void requestPermissions(Activity activity, String[] permission, boolean rationale, PermissionsListener listener) {
        // Arguments go in signature order, with the permissions before rationale, not in the order
        // the parameters are documented.
        b.a(activity, permission, rationale, listener);
    }

    /**
     * Request the coarse location permission. See {@link #requestPermissions(Activity, String[], boolean, PermissionsListener)}
     */
    public static void requestCoarseLocationPermission(Activity activity, boolean rationale) {
        // The location-permission shortcuts accept no PermissionsListener; use requestPermissions
        // when a callback is needed.
        b.c(activity, rationale);
    }

    /**
     * Request the location permission. See {@link #requestPermissions(Activity, String[], boolean, PermissionsListener)}
     */
    public static void requestLocationPermission(Activity activity, boolean rationale) {
        b.b(activity, rationale);
    }

}
