/*
 * Turns MobFox interstitial callbacks into inherited events and uses three flags to hold back
 * repeats. Loaded and received are paired. A load is reported only once, until a show clears it,
 * and a show is reported only if a load came before it. Close and click are each reported at most
 * once in the lifetime of the instance, because their flags are never reset. Failures are not
 * guarded.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mobfox.sdk.interstitialads.InterstitialAd;
import com.mobfox.sdk.interstitialads.InterstitialAdListener;

public class MobFoxInterstitialListener extends AbstractAdListener implements InterstitialAdListener {

    private AbstractAdClientView adClientView;
    /**
     * True from the first reported load until the next show. For example, load, load, show, show
     * gives one loaded event and one received event.
     */
    private boolean isAdLoaded;
    /**
     * Set after the first close and never cleared, so a reused instance reports no later close.
     */
    private boolean isAdClosed;
    /**
     * Set on the first click and never cleared, so later clicks on this instance are dropped.
     */
    private boolean isAdClicked;

    public MobFoxInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.MOB_FOX_2);
        this.adClientView = adClientView;
    }

    @Override
    public void onInterstitialLoaded(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [INT]: onInterstitialLoaded");
        if (!isAdLoaded) {
            isAdLoaded = true;
            onLoadedAd(adClientView, true);
        }
    }

    @Override
    public void onInterstitialFailed(InterstitialAd interstitialAd, Exception e) {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [INT]: onInterstitialFailed");
        // Failures bypass the flags and do not reset isAdLoaded, so a load that is not yet shown
        // stays marked as loaded.
        onFailedToReceiveAd(adClientView, e.getMessage());
    }

    @Override
    public void onInterstitialClosed(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [INT]: onInterstitialClosed");
        if (!isAdClosed) {
            onClosedAd(adClientView);
            isAdClosed = true;
        }
    }

    @Override
    public void onInterstitialFinished() {
        // Finish is only logged and does not change any flag.
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [INT]: onInterstitialFinished");
    }

    @Override
    public void onInterstitialClicked(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [INT]: onInterstitialClicked");
        if (!isAdClicked) {
            isAdClicked = true;
            onClickedAd(adClientView);
        }
    }

    @Override
    public void onInterstitialShown(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[MOB_FOX] [INT]: onInterstitialShown");
        // A show without a load reported earlier raises nothing. Clearing the flag lets the next
        // load be reported again.
        if (isAdLoaded) {
            isAdLoaded = false;
            onReceivedAd(adClientView);
        }
    }

}
