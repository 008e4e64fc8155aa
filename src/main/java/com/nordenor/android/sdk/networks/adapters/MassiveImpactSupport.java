/*
 * Adapter for Massive Impact banners. The application id comes from the response entry, and each
 * request builds a view, attaches a listener for the client ad view and starts loading.
 * Interstitials keep the base default, which reports ER002 and gives null.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientMassiveImpactListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.ViewWrapper;

import massiveimpact.android.sdk.MiAdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Massive Impact banners (no interstitials).
 */
public class MassiveImpactSupport extends AbstractAdNetworkSupport {

    private final String applicationId;

    public MassiveImpactSupport(final JSONObject additionalParameters) throws JSONException {
        applicationId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.APPLICATION_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        final MiAdView adView = new MiAdView(context, applicationId);
        adView.setListener(new ClientMassiveImpactListener(adClientView));
        adView.loadAd();
        // The wrapper adds no destroy override for the network view.
        return new ViewWrapper(adView);
    }
}
