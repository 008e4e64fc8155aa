/*
 * Turns MoPub rewarded-video callbacks into inherited AbstractAdListener events for one client
 * view. The order is: load success gives loaded, video start gives received, completion gives
 * rewarded, and close gives closed. Clicks pass through as clicks. None of the callbacks reads the
 * String argument passed as s.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Set;

public class MoPubRewardedListener extends AbstractAdListener implements MoPubRewardedVideoListener {

    private final AbstractAdClientView adClientView;

    public MoPubRewardedListener(AbstractAdClientView adClientView) {
        super(AdNetwork.MO_PUB);
        this.adClientView = adClientView;
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String s) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [REWARDED]: onRewardedVideoLoadSuccess");
        // Loading is reported with the same onLoadedAd(view, true) call that the interstitial
        // listeners use.
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String s, @NonNull MoPubErrorCode moPubErrorCode) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [REWARDED]: onRewardedVideoLoadFailure: " + moPubErrorCode.toString());
        // Unlike the banner and interstitial listeners, the reason is the bare error code with no
        // "Mopub:" prefix.
        onFailedToReceiveAd(adClientView, moPubErrorCode.toString());
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String s) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [REWARDED]: onRewardedVideoStarted");
        onReceivedAd(adClientView);
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String s, @NonNull MoPubErrorCode moPubErrorCode) {
        // A playback error is only logged. No failure or close event is raised, so the inherited
        // listener is not told that playback stopped.
        AdClientLog.d("AdClientSDK", "[MOPUB] [REWARDED]: onRewardedVideoPlaybackError");
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String s) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [REWARDED]: onRewardedVideoClicked");
        onClickedAd(adClientView);
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String s) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [REWARDED]: onRewardedVideoClosed");
        onClosedAd(adClientView);
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> set, @NonNull MoPubReward moPubReward) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [REWARDED]: onRewardedVideoCompleted");
        onRewardedAd(adClientView);
    }

}
