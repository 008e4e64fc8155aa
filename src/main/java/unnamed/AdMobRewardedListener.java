/*
 * Is itself the AD_MOB AbstractAdListener, so each rewarded-video callback is logged and forwarded
 * to the inherited event method for the view given at construction. A load reports loaded with
 * true, open reports received, close reports closed, and the reward reports rewarded. Leaving the
 * app reports a click, a failed load reports a failure with its code, and the video start is only
 * logged.
 */
package unnamed;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Forwards AdMob rewarded-video callbacks for one view to the shared ad events.
 */
public class AdMobRewardedListener extends AbstractAdListener implements RewardedVideoAdListener {

    private final AbstractAdClientView adClientView;

    public AdMobRewardedListener(AbstractAdClientView adClientView) {
        // Extending AbstractAdListener directly works here because RewardedVideoAdListener is an
        // interface, unlike AdListener.
        super(AdNetwork.AD_MOB);
        this.adClientView = adClientView;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [REWARDED]: onRewardedVideoAdLoaded");
        // Always true: no ad object is held here that could be asked, unlike the interstitial.
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [REWARDED]: onRewardedVideoAdOpened");
        onReceivedAd(adClientView);
    }

    @Override
    public void onRewardedVideoStarted() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [REWARDED]: onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [REWARDED]: onRewardedVideoAdClosed");
        onClosedAd(adClientView);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [REWARDED]: onRewarded");
        // Only the view is passed on; the RewardItem's type and amount are dropped.
        onRewardedAd(adClientView);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [REWARDED]: onRewardedVideoAdLeftApplication");
        onClickedAd(adClientView);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        AdClientLog.d("AdClientSDK", "[AD_MOB] [REWARDED]: onRewardedVideoAdFailedToLoad: " + errorCode);
        // The error code goes into the failure message as well as the log.
        onFailedToReceiveAd(adClientView, "[AD_MOB] [REWARDED]: onRewardedVideoAdFailedToLoad: " + errorCode);
    }
}
