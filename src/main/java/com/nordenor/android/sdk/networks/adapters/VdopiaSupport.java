/*
 * Adapter for Vdopia: the API key from the response entry serves banners and interstitials. Each
 * builds the network object with a listener bound to the client ad view and loads at once with a
 * fresh default request. Each is wrapped so that destroy calls the network's destroyView.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientVdopiaAdViewListener;
import com.nordenor.android.sdk.listeners.ClientVdopiaInterstitialAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.vdopia.ads.lw.LVDOAdRequest;
import com.vdopia.ads.lw.LVDOAdView;
import com.vdopia.ads.lw.LVDOInterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vdopia banners and interstitials for the server's API key.
 */
public class VdopiaSupport extends AbstractAdNetworkSupport {

    private final String apiKey;

    public VdopiaSupport(final JSONObject additionalParameters) throws JSONException {
        // If API_KEY is absent, the JSONException stops construction.
        apiKey = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.API_KEY);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        final LVDOAdView adView = new LVDOAdView(context, apiKey);
        adView.setAdListener(new ClientVdopiaAdViewListener(adClientView));
        // Each load uses a new request with default settings; nothing is reused between loads.
        adView.loadAd(new LVDOAdRequest());
        return new ViewWrapper(adView) {
            @Override
            public void destroy() {
                adView.destroyView();
            }
        };
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(Context context, AbstractAdClientView adClientView) {
        // The interstitial takes its listener in the constructor, so the listener is attached
        // before loadAd runs.
        final LVDOInterstitialAd interstitial = new LVDOInterstitialAd(context, apiKey,
                new ClientVdopiaInterstitialAdListener(adClientView));
        interstitial.loadAd(new LVDOAdRequest());
        return new InterstitialWrapper(interstitial) {
            @Override
            public void showAd() {
                // Shows the interstitial loaded above.
                interstitial.show();
            }

            @Override
            public void destroy() {
                interstitial.destroyView();
            }
        };
    }
}
