package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.ViewWrapper;

import org.json.JSONObject;

/**
 * The YOC network's SDK is not part of the app, so it has no ad to give: the request fails and
 * the ad view tries its next network.
 */
public class YOCSupport extends AbstractAdNetworkSupport {

    public YOCSupport(final JSONObject additionalParameters) {
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        throw new UnsupportedOperationException("YOC SDK not available");
    }
}
