/*
 * Builds Vungle video interstitials for the ad view; banner views are not offered. Each
 * interstitial takes the VunglePub stored in the shared pool under this adapter's application id,
 * or gets and initialises an instance when the pool holds none. It then adds a new event listener,
 * calls onResume, and wraps the instance so that showAd plays the ad.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientVungleEventListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.vungle.publisher.VunglePub;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vungle video interstitials. A started VunglePub goes back to the pool (per application id) when
 * its ad ends, and the next interstitial reuses it.
 */
public class VungleSupport extends AbstractAdNetworkSupport {

    /**
     * Shared by every adapter instance and keyed by application id; remove is atomic, so a pooled
     * entry goes to at most one caller.
     */
    public static final ConcurrentMap<String, VunglePub> vunglePubPool = new ConcurrentHashMap<String, VunglePub>();

    private final String applicationId;

    public VungleSupport(final JSONObject additionalParameters) throws JSONException {
        // The application id is the pool key and is also passed to init and to the event listener.
        applicationId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.APPLICATION_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        // Any request for a banner view throws, so only the interstitial path is used.
        throw new UnsupportedOperationException();
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(Context context, AbstractAdClientView adClientView) {
        VunglePub pooled = vunglePubPool.remove(applicationId);
        if (pooled == null) {
            // With nothing pooled for this id, a fresh instance is initialised with the given
            // context; a pooled one is reused without calling init again.
            pooled = VunglePub.getInstance();
            pooled.init(context, applicationId);
        }
        final VunglePub vunglePub = pooled;
        // Each call adds another listener, including to a reused instance.
        vunglePub.addEventListeners(new ClientVungleEventListener(adClientView, applicationId, vunglePub));
        vunglePub.onResume();
        return new InterstitialWrapper(vunglePub) {
            @Override
            public void showAd() {
                vunglePub.playAd();
            }
        };
    }
}
