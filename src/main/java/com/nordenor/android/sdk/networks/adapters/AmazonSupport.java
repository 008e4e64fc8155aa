/*
 * Serves Amazon banners and interstitials. Each request first calls initialize, which sets the app
 * key on the static AdRegistration. It toggles logging and testing only when they differ from the
 * values last pushed, which are kept in static fields shared by all instances. Banners reuse the
 * AmazonViewWrapper pooled in the client view when its app key, ad type and testing flag all
 * match; otherwise a new AdLayout is built and pooled. Either way a fresh loadAd with targeting
 * options follows.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;

import com.nordenor.android.sdk.listeners.ClientAmazonAdListener;
import com.nordenor.android.sdk.location.LocationWatcher;
import com.nordenor.android.sdk.synchronization.AdClientSynchronizationListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonSupport extends AbstractAdNetworkSupport {

    /**
     * Ad types missing from this map yield a null size. SIZE_AUTO entries get explicit pixel
     * layout params in getProvidedView.
     */
    private final static Map<AdType, AdSize> mappings = new ConcurrentHashMap<AdType, AdSize>();

    /**
     * The values last pushed to AdRegistration, shared across instances. Both start false, so a
     * first request with logging and testing off makes no enable call.
     */
    private static boolean lastLogging;
    private static boolean lastTesting;

    static {
        mappings.put(AdType.BANNER_320X50, AdSize.SIZE_320x50);
        mappings.put(AdType.BANNER_300X250, AdSize.SIZE_300x250);
        mappings.put(AdType.BANNER_468X60, AdSize.SIZE_AUTO);
        mappings.put(AdType.BANNER_728X90, AdSize.SIZE_728x90);
        mappings.put(AdType.BANNER_120X600, AdSize.SIZE_AUTO);
    }

    private final String appKey;
    private final boolean testing;

    public AmazonSupport(final JSONObject additionalParameters) throws JSONException {
        appKey = this.getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.APP_KEY);
        // True when AD_NETWORK is exactly ":testing" or the global test mode is on. A missing key
        // reads as "" and so does not count.
        testing = getAdNetworkParameters(additionalParameters).optString("AD_NETWORK", "").equals(":testing") || AbstractAdClientView.isTestMode();
    }

    @Override
    public ViewWrapper getProvidedView(final Context context,
                                       final AdType adType,
                                       final AbstractAdClientView adClientView,
                                       final boolean countImpression) {

        //Initialize SDK
        initialize(context);

        //Obtain AdView from pool
        AmazonViewWrapper viewHolder = adClientView.getViewWrapperFromPool(AmazonViewWrapper.class);
        // A pooled view is reused only if all three values match. For example, a pooled 320x50
        // view with the same key is replaced when 300x250 is requested.
        if (viewHolder == null
                || !viewHolder.appKey.equals(appKey)
                || viewHolder.adType != adType
                || viewHolder.testing != testing) {

            //Initialize ad view
            AdSize size = mappings.get(adType);
            AdLayout view = new AdLayout((Activity) context, size);
            // SIZE_AUTO views get the ad type's pixel width and height. Fixed sizes wrap their
            // content.
            if (size == AdSize.SIZE_AUTO) {
                view.setLayoutParams(new ViewGroup.LayoutParams(adType.getPxWidth(adClientView), adType.getPxHeight(adClientView)));
            } else {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The listener captures lastLogging as it is now, and a pooled view keeps that value
            // for later requests.
            view.setListener(new ClientAmazonAdListener(adClientView, lastLogging));
            view.setOnTouchListener(new AdClientSynchronizationListener(adClientView));

            //Put view to pool
            adClientView.putViewWrapperToPool(AmazonViewWrapper.class, viewHolder = new AmazonViewWrapper(view, appKey, adType, testing));
        }

        // Request an ad
        viewHolder.getView().loadAd(getAdTargetingOptions(adClientView));

        return viewHolder;
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(final Context context, final AbstractAdClientView adClientView) {

        //Initialize SDK
        initialize(context);

        //Initialize ad view
        final InterstitialAd interstitialAd = new InterstitialAd((Activity) context);
        final ClientAmazonAdListener clientAmazonAdListener = new ClientAmazonAdListener(adClientView, lastLogging);
        interstitialAd.setListener(clientAmazonAdListener);

        // Request an ad
        interstitialAd.loadAd(getAdTargetingOptions(adClientView));

        return new InterstitialWrapper(interstitialAd) {
            @Override
            public void showAd() {
                interstitialAd.showAd();
                // The listener's received-ad callback fires right after showAd returns.
                clientAmazonAdListener.onReceivedAd(adClientView);
            }
        };
    }

    private void initialize(final Context context) {

        AdRegistration.setAppKey(appKey);

        final boolean logging = isLogging(context);
        if (logging != lastLogging) {
            // The assignment inside the call records the new value, so enableLogging runs again
            // only when the debuggable flag changes.
            AdRegistration.enableLogging(lastLogging = logging);
        }

        if (testing != lastTesting) {
            // Works like the logging check above, but compares this instance's testing flag.
            AdRegistration.enableTesting(lastTesting = testing);
        }
    }

    private static boolean isLogging(final Context context) {
        // Logging follows the app's debuggable flag.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static AdTargetingOptions getAdTargetingOptions(AbstractAdClientView adClientView) {
        final AdTargetingOptions adTargetingOptions = new AdTargetingOptions();

        // Enable geo-location targeting only when location providers are available
        adTargetingOptions.enableGeoLocation(isLocationEnabled(adClientView));

        return adTargetingOptions;
    }

    private static boolean isLocationEnabled(AbstractAdClientView adClientView) {
        final LocationWatcher locationWatcher = adClientView.getLocationWatcher();
        // True only when a watcher exists and reports at least one location provider.
        return locationWatcher != null && !locationWatcher.getLocationProviderMap().isEmpty();
    }

    /**
     * Records the parameters a pooled view was built with, so getProvidedView can decide whether
     * to reuse it.
     */
    static class AmazonViewWrapper extends ViewWrapper {

        public final String appKey;
        public final AdType adType;
        public final boolean testing;

        public AmazonViewWrapper(AdLayout adView, String appKey, AdType adType, boolean testing) {
            super(adView);
            this.appKey = appKey;
            this.adType = adType;
            this.testing = testing;
        }

        @Override
        public AdLayout getView() {
            return (AdLayout) super.getView();
        }

        @Override
        public void destroy() {
            getView().destroy();
        }
    }
}
