/*
 * Takes Chartboost rewarded-video callbacks for one ad view, logs each one, and forwards it to an
 * AbstractAdListener tagged CHARTBOOST. A cached video reports as loaded, a displayed video as
 * received, and close and click pass through as they are. A finished video is reported as
 * rewarded. A load failure goes through the public onFailed, which other code can also call.
 */
package unnamed;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * The Chartboost delegate for one rewarded-video request, reported through an AbstractAdListener
 * tagged CHARTBOOST.
 */
public class ChartboostRewardedListener extends ChartboostDelegate {

    /**
     * The empty braces make an anonymous subclass that keeps only the inherited handling.
     */
    private final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.CHARTBOOST) {
    };
    private final AbstractAdClientView adClientView;

    public ChartboostRewardedListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void didCacheRewardedVideo(String location) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [REWARDED]: didCacheRewardedVideo");
        delegate.onLoadedAd(adClientView, true);
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [REWARDED]: didFailToLoadRewardedVideo: " + error);
        onFailed("[CHARTBOOST] [REWARDED]: didFailToLoadRewardedVideo: " + error);
    }

    @Override
    public void didDisplayRewardedVideo(String location) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [REWARDED]: didDisplayRewardedVideo");
        // Only the display, not the caching, is reported as a received ad.
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void didCloseRewardedVideo(String location) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [REWARDED]: didCloseRewardedVideo");
        delegate.onClosedAd(adClientView);
    }

    @Override
    public void didClickRewardedVideo(String location) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [REWARDED]: didClickRewardedVideo");
        delegate.onClickedAd(adClientView);
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [REWARDED]: didCompleteRewardedVideo");
        // The reward amount from Chartboost is not passed on; the listener only learns that a
        // reward happened.
        delegate.onRewardedAd(adClientView);
    }

    public void onFailed(String message) {
        delegate.onFailedToReceiveAd(adClientView, message);
    }
}
