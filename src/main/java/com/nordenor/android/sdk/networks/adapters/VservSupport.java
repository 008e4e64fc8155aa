/*
 * Adapter for Vserv: the zone id from the response entry builds a VservAdView in one of two modes.
 * In banner mode it is loaded and returned as a view; in interstitial mode it is cached ahead and
 * shown on demand. Both wrappers destroy the network view.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientVservInterstitialListener;
import com.nordenor.android.sdk.listeners.ClientVservListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.vserv.android.ads.api.VservAdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vserv banners and cached interstitials for the server's zone; an interstitial counts as received
 * once shown.
 */
public class VservSupport extends AbstractAdNetworkSupport {

    private final String zoneId;

    public VservSupport(final JSONObject additionalParameters) throws JSONException {
        zoneId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.ZONE_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        // UX_BANNER is used for every ad type, including 300x250.
        final VservAdView adView = new VservAdView(context, zoneId, VservAdView.UX_BANNER);
        adView.setAdListener(new ClientVservListener(adClientView));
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
        final VservAdView adView = new VservAdView(context, zoneId, VservAdView.UX_INTERSTITIAL);
        // The listener is held in a local variable so that showAd can reach it later.
        final ClientVservInterstitialListener listener = new ClientVservInterstitialListener(adClientView);
        adView.setAdListener(listener);
        // cacheAd fetches the ad ahead without displaying it; showAd later displays the cached ad.
        adView.cacheAd();
        return new InterstitialWrapper(adView) {
            @Override
            public void showAd() {
                adView.showAd();
                // The received callback fires here, after showAd, rather than on load, so the
                // client ad view counts the interstitial as received only once it has been asked
                // to show.
                listener.onReceivedAd();
            }

            @Override
            public void destroy() {
                adView.destroy();
            }
        };
    }
}
