/*
 * Serves Facebook banners and interstitials from a single placement id read in the constructor.
 * Banner requests look up the size in a static map and return null for unmapped types; otherwise
 * they build and load an AdView right away. Interstitials are loaded on creation, and showAd
 * reports a received ad to the client listener immediately after show. Both wrappers destroy the
 * SDK object before calling super.destroy.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;
import android.util.Log;

import com.nordenor.android.sdk.listeners.ClientFacebookInterstitialListener;
import com.nordenor.android.sdk.listeners.ClientFacebookListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSupport extends AbstractAdNetworkSupport {

    /**
     * 468x60 is served as BANNER_HEIGHT_50 and 300x250 as RECTANGLE_HEIGHT_250. BANNER_120X600 is
     * not mapped.
     */
    private final static Map<AdType, AdSize> mappings = new ConcurrentHashMap<AdType, AdSize>();

    static {
        mappings.put(AdType.BANNER_320X50, AdSize.BANNER_320_50);
        mappings.put(AdType.BANNER_300X250, AdSize.RECTANGLE_HEIGHT_250);
        mappings.put(AdType.BANNER_728X90, AdSize.BANNER_HEIGHT_90);
        mappings.put(AdType.BANNER_468X60, AdSize.BANNER_HEIGHT_50);
    }

    private final String placementId;

    public FacebookSupport(final JSONObject additionalParameters) throws JSONException {
        placementId = this.getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.PLACEMENT_ID);
    }

    @Override
    public ViewWrapper getProvidedView(final Context context,
                                       final AdType adType,
                                       final AbstractAdClientView adClientView,
                                       final boolean countImpression) {

        final AdSize size = mappings.get(adType);
        // An unmapped type such as BANNER_120X600 logs an error and returns null, so callers must
        // handle a null wrapper.
        if (size == null) {
            Log.e("AdClientSDK", "Facebook doesn't support specified format");
            return null;
        }

        final AdView adView = new AdView(context, placementId, size);
        adView.setAdListener(new ClientFacebookListener(adClientView));
        adView.loadAd();

        return new ViewWrapper(adView) {
            @Override
            public void destroy() {
                adView.destroy();
                // Runs the base cleanup after the Facebook view is released.
                super.destroy();
            }
        };
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(final Context context, final AbstractAdClientView adClientView) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
        final ClientFacebookInterstitialListener clientFacebookInterstitialListener = new ClientFacebookInterstitialListener(adClientView);
        interstitialAd.setAdListener(clientFacebookInterstitialListener);
        // The load starts when the wrapper is built, separately from showAd.
        interstitialAd.loadAd();
        return new InterstitialWrapper(interstitialAd) {
            @Override
            public void showAd() {
                interstitialAd.show();
                // The listener is notified directly after show, not from an SDK callback.
                clientFacebookInterstitialListener.onReceivedAd();
            }

            @Override
            public void destroy() {
                interstitialAd.destroy();
                // The base cleanup runs after the interstitial is released.
                super.destroy();
            }
        };
    }
}
