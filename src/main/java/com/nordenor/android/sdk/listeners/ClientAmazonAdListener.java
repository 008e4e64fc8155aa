package com.nordenor.android.sdk.listeners;

import android.util.Log;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.InterstitialAd;

/**
 * Forwards an ad SDK's load results for one strongly held view to AbstractListener. Interstitial
 * ads are reported through onLoadedAd with a ready flag, and other ads through onReceivedAd. A
 * failure of either kind is reported via onFailedToReceiveAd with the SDK's message. An
 * interstitial failure first marks the load as not ready.
 */
public class ClientAmazonAdListener extends AbstractListener implements AdListener {

    private static final String LOG_TAG = ClientAmazonAdListener.class.getSimpleName();

    private final AbstractAdClientView adClientView;
    /**
     * When true, each failure message is written to the debug log.
     */
    private final boolean logging;

    public ClientAmazonAdListener(final AbstractAdClientView adClientView, final boolean logging) {
        super(AdNetwork.AMAZON);
        this.adClientView = adClientView;
        this.logging = logging;
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        // An interstitial load only marks the ad ready (true); any other ad type counts as
        // received at once.
        if (ad instanceof InterstitialAd) {
            onLoadedAd(adClientView, true);
        } else {
            onReceivedAd(adClientView);
        }
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        if (logging) {
            Log.d(LOG_TAG, error.getMessage());
        }

        // For interstitials, ready is set to false before the common failure report below, which
        // runs for every ad type.
        if (ad instanceof InterstitialAd) {
            onLoadedAd(adClientView, false);
        }

        onFailedToReceiveAd(adClientView, error.getMessage());
    }

    @Override
    public void onAdExpanded(Ad ad) {
        Log.i("XXX", "onAdExpanded");
    }

    @Override
    public void onAdCollapsed(Ad ad) {
    }

    @Override
    public void onAdDismissed(Ad ad) {
    }
}
