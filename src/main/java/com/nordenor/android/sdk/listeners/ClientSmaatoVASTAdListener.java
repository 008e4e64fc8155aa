package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.video.VASTAdListener;

/**
 * Forwards Smaato VAST video events with the same reporting as the Smaato interstitial listener.
 */
public class ClientSmaatoVASTAdListener extends AbstractListener implements VASTAdListener {

    private final AbstractAdClientView adClientView;

    public ClientSmaatoVASTAdListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.SMAATO);
        this.adClientView = adClientView;
    }

    /**
     * InterstitialAd will be ready to be displayed.
     */
    public void onReadyToShow() {
        // The single ready event reports receipt first, then a positive load result.
        onReceivedAd(adClientView);
        onLoadedAd(adClientView, true);
    }

    /**
     * Will be called before the InterstitialAd will be shown.
     */
    public void onWillShow() { }

    /**
     * Will be called before the application will be left due to the opening of the landing page.
     */
    public void onWillOpenLandingPage() {
        onShowAdScreen(adClientView);
    }

    /**
     * Will be called before the InterstitialAd will be closed.
     */
    public void onWillClose() { }

    /**
     * Will be called when an InterstitialAd will not be ready due to an error.
     */
    public void onFailedToLoadAd() {
        // A negative load result comes first, then a failure without a message.
        onLoadedAd(adClientView, false);
        onFailedToReceiveAd(adClientView);
    }
}
