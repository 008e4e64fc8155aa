/*
 * Adapter for the RenviZo network that supplies banner views keyed by site id and ad unit. The
 * requested ad type is turned into a RenviZo ad unit, falling back to the 320x48 unit for unmapped
 * types. The container's pooled view is reused only when both the site id and the ad unit match;
 * otherwise a new view is built, set up and pooled. Ads are then started on the chosen view on
 * every call.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientRenviZoListener;
import com.nordenor.android.sdk.synchronization.AdClientSynchronizationListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.renvizo.android.RenviZoAdView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RenviZoSupport extends AbstractAdNetworkSupport {

    private static Map<AdType, String> mappings = new ConcurrentHashMap<AdType, String>();

    private final String siteId;

    static {
        mappings.put(AdType.BANNER_320X50, RenviZoAdView.RENVIZO_AD_UNIT_320_48);
        mappings.put(AdType.BANNER_300X250, RenviZoAdView.RENVIZO_AD_UNIT_300_250);
        mappings.put(AdType.BANNER_468X60, RenviZoAdView.RENVIZO_AD_UNIT_468_60);
        mappings.put(AdType.BANNER_728X90, RenviZoAdView.RENVIZO_AD_UNIT_728_90);
        // Unlike AdMob, this network also maps the 120x600 banner.
        mappings.put(AdType.BANNER_120X600, RenviZoAdView.RENVIZO_AD_UNIT_120_600);
    }

    public RenviZoSupport(JSONObject json) throws JSONException {
        siteId = getAdNetworkParameter(json, AdvertisingNetworkParameter.SITE_ID);
    }

    private static String getAdUnit(AdType type) {
        String adUnit = mappings.get(type);
        // Returns the mapped unit for any type in the table and the 320x48 unit for every other
        // type, so banner calls here never get a null unit.
        return adUnit != null ? adUnit : RenviZoAdView.RENVIZO_AD_UNIT_320_48;
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType requiredAdType, AbstractAdClientView container,
                                       boolean refresh) {
        String adUnit = getAdUnit(requiredAdType);
        RenviZoViewWrapper wrapper = container.getViewWrapperFromPool(RenviZoViewWrapper.class);
        if (wrapper == null || !wrapper.siteId.equals(siteId) || !wrapper.adUnit.equals(adUnit)) {
            RenviZoAdView adView = new RenviZoAdView(context);
            adView.setAdListener(new ClientRenviZoListener(container));
            adView.setOnTouchListener(new AdClientSynchronizationListener(container));
            // The context must be an Activity; any other context throws ClassCastException here.
            adView.init(siteId, (Activity) context, adUnit);
            adView.setRefreshTime(-1L);
            wrapper = new RenviZoViewWrapper(adView, siteId, adUnit);
            container.putViewWrapperToPool(RenviZoViewWrapper.class, wrapper);
        }
        // Called for reused and new views alike, so each request starts ads again.
        wrapper.getView().startAds();
        return wrapper;
    }

    static class RenviZoViewWrapper extends ViewWrapper {
        public final String siteId;
        public final String adUnit;

        public RenviZoViewWrapper(RenviZoAdView adView, String siteId, String adUnit) {
            super(adView);
            this.siteId = siteId;
            this.adUnit = adUnit;
        }

        @Override
        public RenviZoAdView getView() {
            return (RenviZoAdView) super.getView();
        }

        /**
         * Pause and resume go to the view's onPause and onResume; destroy is not overridden and
         * keeps the base wrapper's behaviour.
         */
        @Override
        public void pause() {
            getView().onPause();
        }

        @Override
        public void resume() {
            getView().onResume();
        }
    }
}
