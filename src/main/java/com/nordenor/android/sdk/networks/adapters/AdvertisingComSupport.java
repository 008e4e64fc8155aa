/*
 * Adapter for the AdvertisingCom network, whose banners are AdtechBannerView instances configured
 * from campaign alias, serve domain, network id and subnetwork id. The credentials are read once
 * from the network's JSON. Each banner request reuses the container's pooled banner unless a
 * refresh is asked for or the pooled banner was built with other credentials. The chosen banner is
 * then put back into the container, hidden, and told to load.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;
import android.view.View;

import com.nordenor.android.sdk.listeners.ClientAdvertisingComListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.adtech.mobilesdk.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.view.AdtechBannerView;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingComSupport extends AbstractAdNetworkSupport {

    private final AdvertisingComCredentials credentials;
    /**
     * Seeded from the current time when the class loads, and used only to name each new ad
     * configuration.
     */
    private static final Random rnd = new Random(System.currentTimeMillis());

    public AdvertisingComSupport(JSONObject json) throws JSONException {
        // The network id and subnetwork id must be numeric strings; otherwise Integer.valueOf
        // throws NumberFormatException from the constructor.
        credentials = new AdvertisingComCredentials(
                getAdNetworkParameter(json, AdvertisingNetworkParameter.CAMPAIGN_ALIAS),
                getAdNetworkParameter(json, AdvertisingNetworkParameter.SERVE_DOMAIN),
                Integer.valueOf(getAdNetworkParameter(json, AdvertisingNetworkParameter.NETWORK_ID)),
                Integer.valueOf(getAdNetworkParameter(json, AdvertisingNetworkParameter.SUBNETWORK_ID)));
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType requiredAdType, AbstractAdClientView container,
                                       boolean refresh) {
        AdvertisingComViewWrapper viewWrapper = container.getViewWrapperFromPool(AdvertisingComViewWrapper.class);
        // A refresh always builds a new banner even when the credentials match, unlike the AdMob
        // and RenviZo adapters, which ignore the refresh flag.
        if (refresh || viewWrapper == null || !viewWrapper.credentials.equals(credentials)) {
            final AdtechBannerView adtechBannerView = new AdtechBannerView(context);
            // The configuration name is "Ad" followed by a number from 0 to 999999, e.g.
            // "Ad42017".
            AdtechAdConfiguration adtechAdConfiguration = new AdtechAdConfiguration("Ad" + rnd.nextInt(1000000));
            adtechAdConfiguration.setAlias(credentials.campaignAlias);
            adtechAdConfiguration.setDomain(credentials.serveDomain);
            adtechAdConfiguration.setNetworkId(credentials.networkId);
            adtechAdConfiguration.setSubnetworkId(credentials.subnetworkId);
            adtechBannerView.setAdConfiguration(adtechAdConfiguration);
            adtechBannerView.setViewCallback(new ClientAdvertisingComListener(container));
            viewWrapper = new AdvertisingComViewWrapper(adtechBannerView, credentials);
            container.putViewWrapperToPool(AdvertisingComViewWrapper.class, viewWrapper);
        }

        // Removing the view first lets a reused banner that is already in this container be added
        // again without an already-has-a-parent error.
        container.removeView(viewWrapper.getView());
        // The banner is added as GONE, so it takes no space in the layout until something makes it
        // visible.
        viewWrapper.getView().setVisibility(View.GONE);
        container.addView(viewWrapper.getView());

        // Loading is started on every call, for a reused banner as well as a new one.
        viewWrapper.getView().load();

        return viewWrapper;
    }

    /**
     * Value holder for the four settings a banner is built with; equality compares all four.
     */
    static final class AdvertisingComCredentials {
        public final String campaignAlias;
        public final String serveDomain;
        public final Integer networkId;
        public final Integer subnetworkId;

        AdvertisingComCredentials(String campaignAlias, String serveDomain, Integer networkId, Integer subnetworkId) {
            this.campaignAlias = campaignAlias;
            this.serveDomain = serveDomain;
            this.networkId = networkId;
            this.subnetworkId = subnetworkId;
        }

        @Override
        public final boolean equals(Object object) {
            // Returns false for any non-credentials object; a null field in this object's argument
            // side throws NullPointerException when reached.
            return object instanceof AdvertisingComCredentials &&
                    ((AdvertisingComCredentials)object).campaignAlias.equals(campaignAlias) &&
                    ((AdvertisingComCredentials)object).serveDomain.equals(serveDomain) &&
                    ((AdvertisingComCredentials)object).networkId.equals(networkId) &&
                    ((AdvertisingComCredentials)object).subnetworkId.equals(subnetworkId);
        }
    }

    static class AdvertisingComViewWrapper extends ViewWrapper {
        public final AdvertisingComCredentials credentials;

        AdvertisingComViewWrapper(AdtechBannerView adtechBannerView, AdvertisingComCredentials credentials) {
            super(adtechBannerView);
            this.credentials = credentials;
        }

        @Override
        public AdtechBannerView getView() {
            return (AdtechBannerView) super.getView();
        }

        @Override
        public void destroy() {
            // Destroying the wrapper only stops the banner; it does not remove it from the
            // container.
            getView().stop();
        }
    }
}
