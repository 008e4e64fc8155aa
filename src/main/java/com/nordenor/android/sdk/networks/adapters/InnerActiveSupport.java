/*
 * Adapter for Inneractive. The constructor takes the application id from the response entry. Each
 * request then builds a fresh network view, attaches a listener bound to the client ad view,
 * starts the load and wraps the view so the caller can show or destroy it. Load results reach the
 * client ad view only through these listeners.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientInneractiveAdListener;
import com.nordenor.android.sdk.listeners.ClientInneractiveInterstitialAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inneractive banners (a rectangle for 300x250) and interstitials.
 */
public class InnerActiveSupport extends AbstractAdNetworkSupport {

    private final String applicationId;

    public InnerActiveSupport(final JSONObject additionalParameters) throws JSONException {
        // Throws JSONException when APPLICATION_ID is missing, so no adapter is built without it.
        applicationId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.APPLICATION_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        // Only BANNER_300X250 gets a Rectangle; every other ad type asks for a standard Banner.
        final InneractiveAdView adView = new InneractiveAdView(context, applicationId,
                adType == AdType.BANNER_300X250 ? InneractiveAdView.AdType.Rectangle : InneractiveAdView.AdType.Banner);
        adView.setBannerAdListener(new ClientInneractiveAdListener(adClientView));
        // The listener is attached before loadAd, so it is in place for the callbacks of this
        // load.
        adView.loadAd();
        return new ViewWrapper(adView) {
            @Override
            public void destroy() {
                adView.destroy();
            }
        };
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(Context context, AbstractAdClientView adClientView) {
        final InneractiveInterstitialView interstitial = new InneractiveInterstitialView(context, applicationId);
        interstitial.setInterstitialAdListener(new ClientInneractiveInterstitialAdListener(adClientView));
        // Loading starts at once; showAd only displays what was loaded.
        interstitial.loadAd();
        return new InterstitialWrapper(interstitial) {
            @Override
            public void showAd() {
                interstitial.showAd();
            }

            @Override
            public void destroy() {
                interstitial.destroy();
            }
        };
    }
}
