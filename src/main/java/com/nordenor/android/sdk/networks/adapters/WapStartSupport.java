package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.ViewWrapper;

import org.json.JSONObject;

/**
 * The WapStart network's SDK is not part of the app, so it has no ad to give: the request fails and
 * the ad view tries its next network.
 */
public class WapStartSupport extends AbstractAdNetworkSupport {

    public WapStartSupport(final JSONObject additionalParameters) {
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        throw new UnsupportedOperationException("WapStart SDK not available");
    }
}
