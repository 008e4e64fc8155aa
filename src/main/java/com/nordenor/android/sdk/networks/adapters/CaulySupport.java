/*
 * Supplies Cauly banner views. The constructor reads the application id. Each view request
 * initializes a new AdInfo with that id and a fixed set of settings, then creates an AdView with a
 * client listener. The returned wrapper's destroy forwards to the AdView.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.listeners.ClientCoulyListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.cauly.android.ad.AdInfo;
import com.cauly.android.ad.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class CaulySupport extends AbstractAdNetworkSupport {

    private final String applicationId;

    public CaulySupport(final JSONObject additionalParameters) throws JSONException {

        this.applicationId = this.getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.APPLICATION_ID);
    }

    @Override
    public ViewWrapper getProvidedView(final Context context,
                                       final AdType adType,
                                       final AbstractAdClientView adClientView,
                                       final boolean countImpression) {

        // A new AdInfo is initialized on every request, before the AdView is created. Apart from
        // the application id, all arguments are fixed.
        new AdInfo().initData(
                applicationId,
                "cpc",
                "all",
                "all",
                "off",
                "default",
                "no",
                120,
                false
        );

        final AdView adView = new AdView(context);
        // Only a listener is attached here; this method makes no explicit load call.
        adView.setAdListener(new ClientCoulyListener(adClientView));

        return new ViewWrapper(adView) {
            @Override
            public void destroy() {
                // Releases the Cauly view when the wrapper is destroyed.
                adView.destroy();
            }
        };
    }
}
