/*
 * Adapter for MoPub: the ad unit id from the response entry serves both a banner view and an
 * interstitial. Each is created, given a listener tied to the client ad view, loaded at once and
 * wrapped so that destroy releases the network object.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientMoPubBannerAdListener;
import com.nordenor.android.sdk.listeners.ClientMoPubInterstitialAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoPub banners and interstitials for the server's ad unit.
 */
public class MoPubSupport extends AbstractAdNetworkSupport {

    private final String adUnitId;

    public MoPubSupport(final JSONObject additionalParameters) throws JSONException {
        adUnitId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.AD_UNIT_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        final MoPubView adView = new MoPubView(context);
        // The unit is set before loadAd so that the request goes out for this ad unit.
        adView.setAdUnitId(adUnitId);
        adView.setBannerAdListener(new ClientMoPubBannerAdListener(adClientView));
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
        // The cast needs an Activity context; any other Context throws ClassCastException, which
        // loadInterstitial reports as ER002 and turns into null.
        final MoPubInterstitial interstitial = new MoPubInterstitial((Activity) context, adUnitId);
        interstitial.setInterstitialAdListener(new ClientMoPubInterstitialAdListener(adClientView));
        // Loading begins here, ahead of any showAd call.
        interstitial.load();
        return new InterstitialWrapper(interstitial) {
            @Override
            public void showAd() {
                interstitial.show();
            }

            @Override
            public void destroy() {
                // Releases the interstitial when the wrapper is discarded.
                interstitial.destroy();
            }
        };
    }
}
