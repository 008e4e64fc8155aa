/*
 * Adapter for Mojiva. Site and zone ids from the response entry are parsed to integers. createView
 * builds a MojivaView whose delegate sends activity and download events to one listener, then
 * calls update to start the ad. A banner returns that view directly; an interstitial returns it
 * unattached, and showAd adds it to the client ad view.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientMojivaListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.MojivaView;
import com.nordenor.android.sdk.view.ViewWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mojiva (mOcean) ads for the server's site and zone: a banner, or an interstitial the ad view
 * shows in place.
 */
public class MojivaSupport extends AbstractAdNetworkSupport {

    private final Integer siteId;
    private final Integer zoneId;

    public MojivaSupport(final JSONObject additionalParameters) throws JSONException {
        // Integer.valueOf throws NumberFormatException for a non-numeric id; that is not a
        // JSONException, so it leaves the constructor outside its declared exception.
        siteId = Integer.valueOf(getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.SITE_ID));
        zoneId = Integer.valueOf(getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.ZONE_ID));
    }

    private MojivaView createView(Context context, AbstractAdClientView adClientView) {
        final MojivaView adView = new MojivaView(context, siteId, zoneId);
        final ClientMojivaListener listener = new ClientMojivaListener(adClientView);
        // One listener fills both handler roles, so the activity and download events of a view
        // reach the same client ad view.
        adView.getAdDelegate().setAdActivityEventHandler(listener);
        adView.getAdDelegate().setAdDownloadHandler(listener);
        adView.update();
        return adView;
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        return new ViewWrapper(createView(context, adClientView));
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(Context context, final AbstractAdClientView adClientView) {
        final MojivaView adView = createView(context, adClientView);
        return new InterstitialWrapper(adView) {
            @Override
            public void showAd() {
                adClientView.addView(adView);
            }
        };
    }
}
