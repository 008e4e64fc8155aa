/*
 * Adapter for TapIt: the zone id from the response entry serves banners and interstitials. Each
 * request builds the network view, registers one listener for both download and click events,
 * starts loading and wraps the view. An interstitial is displayed with showInterstitial.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientTapItListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.tapit.adview.AdInterstitialView;
import com.tapit.adview.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapIt banners and interstitials for the server's zone.
 */
public class TapItSupport extends AbstractAdNetworkSupport {

    private final String zoneId;

    public TapItSupport(final JSONObject additionalParameters) throws JSONException {
        zoneId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.ZONE_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        final AdView adView = new AdView(context, zoneId);
        final ClientTapItListener listener = new ClientTapItListener(adClientView);
        // The same listener handles download and click callbacks, so one object follows a request
        // from load to click.
        adView.setOnAdDownload(listener);
        adView.setOnAdClickListener(listener);
        adView.load();
        // There is no destroy override for the banner view.
        return new ViewWrapper(adView);
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(Context context, AbstractAdClientView adClientView) {
        final AdInterstitialView interstitial = new AdInterstitialView(context, zoneId);
        final ClientTapItListener listener = new ClientTapItListener(adClientView);
        // The interstitial uses its own download hook, not the banner one.
        interstitial.setOnInterstitialAdDownload(listener);
        interstitial.setOnAdClickListener(listener);
        interstitial.load();
        // Only showAd is overridden; destroy keeps the wrapper's default.
        return new InterstitialWrapper(interstitial) {
            @Override
            public void showAd() {
                interstitial.showInterstitial();
            }
        };
    }
}
