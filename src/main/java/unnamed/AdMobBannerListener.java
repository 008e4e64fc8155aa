/*
 * Receives an AdMob banner's callbacks, logs each one, and passes load, failure and open on to a
 * delegate tagged AD_MOB for the view given at construction. Close and leave-application are only
 * logged.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Forwards AdMob banner callbacks to an AbstractAdListener tagged AdNetwork.AD_MOB. The SDK's
 * AdListener is a class, so a delegate is used.
 */
public class AdMobBannerListener extends AdListener {

    /**
     * The empty anonymous subclass makes the abstract AbstractAdListener usable, since this class
     * already extends AdListener and cannot extend it too.
     */
    private final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.AD_MOB) {
    };
    private final AbstractAdClientView adClientView;

    public AdMobBannerListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onAdLoaded() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [BANNER]: onAdLoaded");
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [BANNER]: onAdFailedToLoad: " + errorCode);
        // The error code goes into the failure message as well as the log.
        delegate.onFailedToReceiveAd(adClientView, "[AD_MOB] [BANNER]: onAdFailedToLoad: " + errorCode);
    }

    @Override
    public void onAdOpened() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [BANNER]: onAdOpened");
        // Opening the banner is reported as a click.
        delegate.onClickedAd(adClientView);
    }

    @Override
    public void onAdClosed() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [BANNER]: onAdClosed");
    }

    @Override
    public void onAdLeftApplication() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [BANNER]: onAdLeftApplication");
    }
}
