package com.nordenor.android.sdk.networks;

import android.content.Context;

import com.nordenor.android.sdk.view.AbstractAdClientView;

import unnamed.ProvidedInterstitial;
import unnamed.ViewAdWrapper;

/**
 * Each ad network adapter implements this to supply a banner view for a container or an
 * interstitial for a context. It is an unnamed.AdNetworkSupport, so the ad view mounts these
 * adapters like the newer ones, and SmaatoSupport, one of those, serves here too.
 */
public interface AdNetworkSupport extends unnamed.AdNetworkSupport {
    @Override
    ViewAdWrapper loadAd(AbstractAdClientView container, boolean refresh);

    @Override
    ProvidedInterstitial loadInterstitial(Context container, AbstractAdClientView clientView);
}
