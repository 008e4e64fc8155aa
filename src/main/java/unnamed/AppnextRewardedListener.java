package unnamed;

import com.appnext.core.callbacks.OnVideoEnded;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * The interstitial callbacks of a rewarded video, plus the reward when the video ends.
 */
public class AppnextRewardedListener extends AppnextInterstitialListener implements OnVideoEnded {

    public AppnextRewardedListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    @Override
    public void videoEnded() {
        AdClientLog.d("AdClientSDK", "[APPNEXT] [REWARDED]: videoEnded");
        onRewardedAd(adClientView);
    }
}
