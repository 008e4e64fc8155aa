/*
 * Adds the reward callback to the YouAppi video listener: onRewarded reports the reward against
 * the inherited view, while loading, showing and closing stay with the inherited methods.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.youappi.ai.sdk.ads.YARewardedVideoAd;

/**
 * The video events of a YouAppi rewarded video, plus the reward.
 */
public class YouAppiRewardedListener extends YouAppiInterstitialVideoListener
        implements YARewardedVideoAd.RewardedVideoAdListener {

    public YouAppiRewardedListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    @Override
    public void onRewarded(String adUnitId) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI] [REWARDED]: onRewarded: " + adUnitId);
        onRewardedAd(adClientView);
    }
}
