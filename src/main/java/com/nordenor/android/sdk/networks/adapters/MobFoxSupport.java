/*
 * Adapter for MobFox: the publisher id from the response entry serves banners through an AdView
 * and interstitials through an AdManager. Both get a listener bound to the client ad view, start
 * loading at once and are released when their wrapper is destroyed.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientMobFoxListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobFox banners and interstitials (AdManager) for the server's publisher id.
 */
public class MobFoxSupport extends AbstractAdNetworkSupport {

    private final String publisherId;

    public MobFoxSupport(final JSONObject additionalParameters) throws JSONException {
        publisherId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.PUBLISHER_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        final AdView adView = new AdView(context, publisherId);
        adView.setAdListener(new ClientMobFoxListener(adClientView));
        adView.loadNextAd();
        return new ViewWrapper(adView) {
            @Override
            public void destroy() {
                adView.release();
            }
        };
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(Context context, AbstractAdClientView adClientView) {
        final AdManager adManager = new AdManager(context, publisherId);
        // Each request gets its own listener instance, bound to the client ad view passed in.
        adManager.setListener(new ClientMobFoxListener(adClientView));
        adManager.requestAd();
        // showAd displays the ad requested above, and release in destroy frees the manager.
        return new InterstitialWrapper(adManager) {
            @Override
            public void showAd() {
                adManager.showAd();
            }

            @Override
            public void destroy() {
                adManager.release();
            }
        };
    }
}
