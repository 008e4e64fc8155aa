/*
 * Passes an AdMob interstitial's callbacks on to an AD_MOB delegate for one view: load, failed
 * load, open, close and leaving the app each map to one shared event, and every callback is
 * logged. onAdFailed is not an AdListener callback and reports through the same failure path.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Forwards AdMob interstitial callbacks to an AbstractAdListener tagged AdNetwork.AD_MOB. Loading
 * is reported as loaded; opening as received.
 */
public class AdMobInterstitialListener extends AdListener {

    /**
     * The empty anonymous subclass lets the abstract listener serve as a delegate while this class
     * extends AdListener.
     */
    private final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.AD_MOB) {
    };
    private final AbstractAdClientView adClientView;
    private final InterstitialAd interstitialAd;

    public AdMobInterstitialListener(AbstractAdClientView adClientView, InterstitialAd interstitialAd) {
        this.adClientView = adClientView;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdLoaded() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [INT]: onAdLoaded");
        // Passes the ad's own isLoaded() rather than a fixed true, so the delegate sees the state
        // at the time of the callback.
        delegate.onLoadedAd(adClientView, interstitialAd.isLoaded());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [INT]: onAdFailedToLoad: " + errorCode);
        delegate.onFailedToReceiveAd(adClientView, "[AD_MOB] [INT]: onAdFailedToLoad: " + errorCode);
    }

    @Override
    public void onAdOpened() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [INT]: onAdOpened");
        // For an interstitial, the received event is sent when it opens, not when it loads.
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdClosed() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [INT]: onAdClosed");
        delegate.onClosedAd(adClientView);
    }

    @Override
    public void onAdLeftApplication() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [INT]: onAdLeftApplication");
        // Leaving the app is what reports a click for an interstitial.
        delegate.onClickedAd(adClientView);
    }

    /**
     * Called when the interstitial is asked to show before it has loaded.
     */
    public void onAdFailed() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [INT]: onAdFailed");
        // A show attempt before loading is reported as a failure to receive, like a failed load.
        delegate.onFailedToReceiveAd(adClientView, "[AD_MOB] [INT]: interstitial is not loaded");
    }
}
