/*
 * Turns myTarget interstitial callbacks into inherited AbstractAdListener events for one client
 * view. Load gives loaded, display gives received, and dismiss gives closed. No-ad becomes a
 * failure that carries the SDK's reason, and clicks pass through. Video completion is only logged,
 * so no rewarded event ever comes from this listener.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.my.target.ads.InterstitialAd;

public class MyTargetInterstitialListener extends AbstractAdListener implements InterstitialAd.InterstitialAdListener {

    private AbstractAdClientView adClientView;

    public MyTargetInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.MY_TARGET);
        this.adClientView = adClientView;
    }

    @Override
    public void onLoad(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[MYTARGET] [INT]: onLoad");
        // Loading only marks the ad as ready. Received waits for onDisplay.
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onNoAd(String reason, InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[MYTARGET] [INT]: onNoAd: " + reason);
        onFailedToReceiveAd(adClientView, reason);
    }

    @Override
    public void onClick(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[MYTARGET] [INT]: onClick");
        onClickedAd(adClientView);
    }

    @Override
    public void onDismiss(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[MYTARGET] [INT]: onDismiss");
        onClosedAd(adClientView);
    }

    @Override
    public void onVideoCompleted(InterstitialAd interstitialAd) {
        // Completion raises nothing, which includes no onRewardedAd.
        AdClientLog.d("AdClientSDK", "[MYTARGET] [INT]: onVideoCompleted");
    }

    @Override
    public void onDisplay(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[MYTARGET] [INT]: onDisplay");
        // Display is the point where the interstitial counts as received.
        onReceivedAd(adClientView);
    }

}
