package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Forwards MoPub interstitial events. Loading and showing are reported apart: onLoadedAd follows
 * the load, and onReceivedAd is reported only once the ad is shown.
 */
public class ClientMoPubInterstitialAdListener extends AbstractListener implements MoPubInterstitial.InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public ClientMoPubInterstitialAdListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.MO_PUB);
        this.adClientView = adClientView;
    }

    /**
     * This method is invoked when the MoPubInterstitial onLoad() method fails to retrieve a new interstitial ad.
     * The MoPubErrorCode explains the failure.
     * See MoPubErrorCode for more information.
     *
     * @param interstitial Interstitial ad.
     * @param errorCode     Use this to determine why the load failed.
     */
    @Override public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // The negative load result comes before the failure text, as in the other interstitial
        // listeners.
        onLoadedAd(adClientView, false);
        String errMessage = "Mopub: [" + errorCode + "]";
        onFailedToReceiveAd(adClientView, errMessage);
    }

    /**
     * This method is invoked when the MoPubInterstitial onLoad() method successfully loads an
     * interstitial ad.
     * A call to show will now launch the loaded ad.
     *
     * @param interstitial Interstitial ad.
     */
    @Override public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Success here only means a later show can run; receipt is not reported until
        // onInterstitialShown.
        onLoadedAd(adClientView, true);
    }

    /**
     * Called before the ad modal view is presented.
     *
     * @param interstitial Interstitial ad.
     */
    @Override public void onInterstitialShown(MoPubInterstitial interstitial) { onReceivedAd(adClientView); }

    /**
     * Called before the user is directed to a new application as a result of clicking the interstitial.
     *
     * @param interstitial Interstitial ad.
     */
    @Override public void onInterstitialClicked(MoPubInterstitial interstitial) { onShowAdScreen(adClientView); }

    /**
     * Called after the interstitial is dismissed.
     */
    @Override public void onInterstitialDismissed(MoPubInterstitial interstitial) { }
}
