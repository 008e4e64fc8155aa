/*
 * AdMob adapter that supplies banner views and interstitials for the ad container. A banner call
 * maps the requested ad type to an AdMob size, then reuses the container's pooled AdMob view only
 * if it matches this adapter's publisher id and ad type, otherwise builds a new one and stores it
 * in the pool. Either way it starts a fresh ad request on that view. An interstitial call creates
 * and starts loading a new interstitial each time and returns a wrapper whose showAd displays it.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;
import android.util.Log;

import com.nordenor.android.sdk.listeners.ClientAdMobInterstitialListener;
import com.nordenor.android.sdk.listeners.ClientAdMobListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobSupport extends AbstractAdNetworkSupport {
    /**
     * Only these four banner types are supported; any other type makes getProvidedView log an
     * error and return null.
     */
    private static final Map<AdType, AdSize> mappings = new ConcurrentHashMap<AdType, AdSize>();

    static {
        mappings.put(AdType.BANNER_320X50, AdSize.BANNER);
        mappings.put(AdType.BANNER_300X250, AdSize.MEDIUM_RECTANGLE);
        mappings.put(AdType.BANNER_468X60, AdSize.FULL_BANNER);
        mappings.put(AdType.BANNER_728X90, AdSize.LEADERBOARD);
    }

    private final String publisherId;

    public AdMobSupport(JSONObject adNetwork) throws JSONException {
        // The configured publisher id is used as the AdMob ad unit id for both banners and
        // interstitials.
        publisherId = getAdNetworkParameter(adNetwork, AdvertisingNetworkParameter.PUBLISHER_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType requiredAdType, AbstractAdClientView container,
                                       boolean refresh) {
        AdMobViewWrapper wrapper = null;
        AdSize adSize = mappings.get(requiredAdType);
        if (adSize == null) {
            Log.e("AdClientSDK", "AdMob doesn't support specified format");
        }
        else {
            wrapper = container.getViewWrapperFromPool(AdMobViewWrapper.class);
            // The pooled view is replaced when either the publisher id or the ad type differs,
            // e.g. a pooled BANNER_320X50 view is not reused for a BANNER_300X250 request.
            if (wrapper == null || !wrapper.publisherId.equals(publisherId) || wrapper.adType != requiredAdType) {
                AdView adView = new AdView(context);
                adView.setAdUnitId(publisherId);
                adView.setAdSize(adSize);
                adView.setAdListener(new ClientAdMobListener(container));
                wrapper = new AdMobViewWrapper(adView, publisherId, requiredAdType);
                // Putting the new wrapper into the pool means the next call with the same id and
                // type reuses this view.
                container.putViewWrapperToPool(AdMobViewWrapper.class, wrapper);
            }
            // Runs for reused and new views alike, so each call requests a new ad.
            wrapper.getView().loadAd(new AdRequest.Builder().build());
        }
        return wrapper;
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(Context context, AbstractAdClientView clientView) {
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(publisherId);
        // Loading starts here, before showAd is called, with a new interstitial object on every
        // call.
        interstitial.loadAd(new AdRequest.Builder().build());

        final ClientAdMobInterstitialListener clientAdMobInterstitialListener =
                new ClientAdMobInterstitialListener(clientView, interstitial);
        interstitial.setAdListener(clientAdMobInterstitialListener);

        return new InterstitialWrapper(interstitial) {

            @Override
            public void showAd() {
                interstitial.show();
                // The listener is told the ad was received right after show is called.
                clientAdMobInterstitialListener.onReceivedAd();
            }
        };
    }

    /**
     * Remembers the publisher id and ad type its view was built with so the pool check can tell
     * whether the view can be reused; pause, resume and destroy go straight to the AdView.
     */
    static class AdMobViewWrapper extends ViewWrapper {
        private final String publisherId;
        private final AdType adType;

        public AdMobViewWrapper(AdView adView, String publisherId, AdType adType) {
            super(adView);
            this.publisherId = publisherId;
            this.adType = adType;
        }

        @Override
        public AdView getView() {
            return (AdView) super.getView();
        }

        @Override
        public void pause() {
            getView().pause();
        }

        @Override
        public void resume() {
            getView().resume();
        }

        @Override
        public void destroy() {
            getView().destroy();
        }
    }
}
