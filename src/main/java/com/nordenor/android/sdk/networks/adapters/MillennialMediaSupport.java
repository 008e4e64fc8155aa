/*
 * Adapter for Millennial Media, driven by the placement id from the response entry. It serves an
 * inline ad, which the SDK renders into a FrameLayout holder that becomes the returned view. It
 * also serves an interstitial, which is loaded at once and shown on demand with the same context.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.listeners.ClientMillenialMediaInlineAdListener;
import com.nordenor.android.sdk.listeners.ClientMillenialMediaInterstitialListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;
import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Millennial Media (SDK 6) inline ads, shown in a holder view, and interstitials.
 */
public class MillennialMediaSupport extends AbstractAdNetworkSupport {

    private final String placementId;

    public MillennialMediaSupport(final JSONObject additionalParameters) throws JSONException {
        placementId = getAdNetworkParameter(additionalParameters, AdvertisingNetworkParameter.PLACEMENT_ID);
    }

    @Override
    public ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh) {
        // The holder is what the caller places on screen; the inline ad draws into it.
        final FrameLayout holder = new FrameLayout(context);
        final InlineAd inlineAd = InlineAd.createInstance(placementId, holder);
        inlineAd.setListener(new ClientMillenialMediaInlineAdListener(adClientView));
        // The request metadata is left at its defaults.
        inlineAd.request(new InlineAd.InlineAdMetadata());
        return new ViewWrapper(holder);
    }

    @Override
    public InterstitialWrapper getProvidedInterstitial(final Context context, AbstractAdClientView adClientView) {
        final InterstitialAd interstitial = InterstitialAd.createInstance(placementId);
        interstitial.setListener(new ClientMillenialMediaInterstitialListener(adClientView));
        // Loads with no extra options; the context captured here is reused by show in showAd.
        interstitial.load(context, null);
        // Only showAd is overridden, so destroy keeps the wrapper's default.
        return new InterstitialWrapper(interstitial) {
            @Override
            public void showAd() {
                interstitial.show(context);
            }
        };
    }
}
