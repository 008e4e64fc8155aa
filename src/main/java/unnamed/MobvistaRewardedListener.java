/*
 * Turns Mobvista rewarded-video callbacks into inherited AbstractAdListener events for one client
 * view. Load gives loaded, show gives received, and click gives click. On close, the rewarded
 * event is raised first when the SDK says the user earned it, and closed follows. Both load and
 * show failures become failed receives. Only the load failure keeps the SDK message.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mobvista.msdk.out.RewardVideoListener;

public class MobvistaRewardedListener extends AbstractAdListener implements RewardVideoListener {

    private final AbstractAdClientView adClientView;

    public MobvistaRewardedListener(AbstractAdClientView view) {
        super(AdNetwork.MOBVISTA);
        this.adClientView = view;
    }

    @Override
    public void onVideoLoadSuccess(String unitId) {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [REWARDED]: onVideoLoadSuccess");
        // The unitId argument is not read. Every unit reports against the same view.
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onVideoLoadFail(String msg) {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [REWARDED]: onVideoLoadFail");
        onFailedToReceiveAd(adClientView, msg);
    }

    @Override
    public void onAdShow() {
        // Here the event is raised before the log line, the reverse of the other callbacks.
        onReceivedAd(adClientView);
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [REWARDED]: onAdShow");
    }

    @Override
    public void onAdClose(boolean isRewarded, String rewardName, float rewardAmount) {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [REWARDED]: onAdClose");
        // The reward is sent only when isRewarded is set: rewardName and rewardAmount are not read.
        // It is sent before the closed event.
        if (isRewarded) {
            onRewardedAd(adClientView);
        }
        onClosedAd(adClientView);
    }

    @Override
    public void onShowFail(String msg) {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [REWARDED]: onShowFail");
        // The SDK's msg is dropped, and the failure is reported without a reason. This differs
        // from onVideoLoadFail, which passes its message on.
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onVideoAdClicked(String unitId) {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [REWARDED]: onVideoAdClicked");
        onClickedAd(adClientView);
    }

}
