/*
 * Adapter for VideMob interstitials, with no network object to load. The SDK is asked whether an
 * ad can be shown now, and the listener is told loaded or failed at once. showAd later asks the
 * SDK to show an ad for the publisher id.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientVideMobListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.cydersoft.sdk.ShowAdManagerSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideMob video interstitials: one is loaded when the SDK can show an ad now.
 */
public class VideMobSupport extends AbstractAdNetworkSupport {

    private final String publisherId;

    public VideMobSupport(final JSONObject additionalParameters) throws JSONException {
        publisherId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.PUBLISHER_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        // Banners are not served: loadAd catches this and reports ER002 with a null result.
        throw new UnsupportedOperationException();
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(final Context context, AbstractAdClientView adClientView) {
        final ClientVideMobListener listener = new ClientVideMobListener(publisherId, adClientView);
        // Only a result of 0 counts as ready; any other value fails the request immediately with
        // the message below.
        if (ShowAdManagerSDK.whenAdCouldBeShown(context) == 0) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad("VideMob: no ad ready.");
        }
        // The listener itself is wrapped, since no network view object exists.
        return new InterstitialWrapper(listener) {
            @Override
            public void showAd() {
                ShowAdManagerSDK.showAd(context, listener.publisherId);
            }
        };
    }
}
