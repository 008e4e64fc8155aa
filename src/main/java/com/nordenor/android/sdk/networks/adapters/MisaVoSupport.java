/*
 * Adapter for MisaVo video. The publisher id from the response entry starts an ad in a fresh view.
 * That view is returned hidden and is also handed to its listener together with the client ad
 * view. Destroying the wrapper stops the ad.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;
import android.view.View;

import com.nordenor.android.sdk.listeners.ClientMisaVoListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.misavo.library.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MisaVo (VPAID) video ads in the ad view: the view stays hidden until the ad starts, which the
 * listener does once the ad has loaded.
 */
public class MisaVoSupport extends AbstractAdNetworkSupport {

    private final String publisherId;

    public MisaVoSupport(final JSONObject additionalParameters) throws JSONException {
        publisherId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.PUBLISHER_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        final AdView adView = new AdView(context);
        // GONE takes no layout space, so a video that has not started leaves no blank area.
        adView.setVisibility(View.GONE);
        adView.setEventListener(new ClientMisaVoListener(adClientView, adView));
        // The listener is attached before initAd, so it is in place for the events of this ad.
        adView.initAd(publisherId);
        return new ViewWrapper(adView) {
            @Override
            public void destroy() {
                adView.stopAd();
            }
        };
    }
}
