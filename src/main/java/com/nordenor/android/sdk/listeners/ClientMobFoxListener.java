package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;

/**
 * Forwards MobFox events. Interstitials backed by an AdManager report load state and receipt
 * apart; everything else reports receipt as soon as it loads.
 */
public class ClientMobFoxListener extends AbstractListener implements AdListener {

    private final AbstractAdClientView adClientView;

    public ClientMobFoxListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.MOB_FOX);
        this.adClientView = adClientView;
    }

    /**
     * The user has clicked on an ad.
     */
    public void adClicked() {
        onShowAdScreen(adClientView);
    }

    /**
     * The ad has been shown, and the user has closed it.
     *
     * @param ad the ad that was closed.
     */
    public void adClosed(Ad ad, boolean completed) {}

    /**
     * An ad has succesfully been loaded.
     *
     * @param ad the ad that was loaded.
     */
    public void adLoadSucceeded(Ad ad) {
        // Only an AdManager interstitial takes the load-result path, and its flag comes from
        // isAdLoaded rather than being assumed true.
        if ( adClientView.isInterstitial()
                && adClientView.getInterstitialAd()!=null
                && adClientView.getInterstitialAd() instanceof AdManager) {
            final AdManager interstitialAd = (AdManager) adClientView.getInterstitialAd();
            onLoadedAd(adClientView, interstitialAd.isAdLoaded());
        } else  {
            onReceivedAd(adClientView);
        }
    }

    /**
     * An ad has successfully been presented.
     *
     * @param ad the ad that was shown.
     */
    public void adShown(Ad ad, boolean succeeded) {
        // Receipt is reported here only for the AdManager interstitial case, because banners
        // already reported it on load.
        if ( adClientView.isInterstitial()
                && adClientView.getInterstitialAd()!=null
                && adClientView.getInterstitialAd() instanceof AdManager) {
            onReceivedAd(adClientView);
        }
    }

    /**
     * No ad was found.
     */
    public void noAdFound() {
        // MobFox gives no reason, so a fixed message is used.
        onFailedToReceiveAd(adClientView, "noAdFound");
    }
}
