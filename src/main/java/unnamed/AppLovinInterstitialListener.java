/*
 * Forwards the AppLovin SDK callbacks for one full-screen ad to the AbstractAdListener reporting
 * methods, always against the view fixed at construction. A successful load is reported with
 * onLoadedAd and true, display with onReceivedAd, hiding with onClosedAd, a click with onClickedAd
 * and a verified reward with onRewardedAd. A load failure passes its error code inside the failure
 * message. Video playback, over-quota, rejected rewards, failed validation and declined views are
 * only logged and reach no reporting method.
 */
package unnamed;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import java.util.Map;

/**
 * Takes the events of one AppLovin interstitial or rewarded ad and reports them against the view
 * given at construction. Loading is reported as loaded; display as received.
 */
public class AppLovinInterstitialListener extends AbstractAdListener implements AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener,
        AppLovinAdRewardListener {

    /**
     * Every event of this listener is reported against this one view, so one listener instance
     * serves one ad view.
     */
    private final AbstractAdClientView adClientView;

    public AppLovinInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.APPLOVIN);
        this.adClientView = adClientView;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [INT]: adReceived");
        // The ad is only loaded here; it is reported as received later, in adDisplayed.
        onLoadedAd(adClientView, true);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [INT]: failedToReceiveAd: " + errorCode);
        // The same text that is logged is passed on as the failure reason, so the error code
        // reaches the reporting side.
        onFailedToReceiveAd(adClientView, "[APPLOVIN] [INT]: failedToReceiveAd: " + errorCode);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [INT]: adDisplayed");
        // Received is reported when the ad is shown, not when it finishes loading.
        onReceivedAd(adClientView);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [INT]: adHidden");
        onClosedAd(adClientView);
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [INT]: adClicked");
        onClickedAd(adClientView);
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [INT]: videoPlaybackBegan");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        // percentViewed and fullyWatched do not decide the reward, which is reported only from
        // userRewardVerified.
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [INT]: videoPlaybackEnded");
    }

    @Override
    public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [REWARDED]: userRewardVerified");
        // The response map is not inspected, so any verified reward is reported.
        onRewardedAd(adClientView);
    }

    @Override
    public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
        // Like the rejected, failed-validation and declined cases below, this outcome only logs
        // and reports no reward.
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [REWARDED]: userOverQuota");
    }

    @Override
    public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [REWARDED]: userRewardRejected");
    }

    @Override
    public void validationRequestFailed(AppLovinAd ad, int errorCode) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [REWARDED]: validationRequestFailed: " + errorCode);
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [REWARDED]: userDeclinedToViewAd");
    }
}
