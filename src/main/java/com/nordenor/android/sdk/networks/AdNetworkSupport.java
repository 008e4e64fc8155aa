package com.nordenor.android.sdk.networks;

import android.content.Context;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;

/**
 * Each ad network adapter implements this to supply a banner view for a container or an
 * interstitial for a context.
 */
public interface AdNetworkSupport {
    ViewWrapper loadAd(AbstractAdClientView container, boolean refresh);

    InterstitialWrapper loadInterstitial(Context container, AbstractAdClientView clientView);
}
