/*
 * Maps YouAppi interstitial callbacks onto AbstractAdListener reports for the view given at
 * construction: loaded on load success, received when the ad starts, closed when it ends, and a
 * click when the end card is clicked. A failure to load and a failure to show both reach
 * onFailedToReceiveAd, told apart only by the message text. The card show and close events are
 * only logged. The video and rewarded listeners extend this class and keep these mappings.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.youappi.ai.sdk.ads.YAErrorCode;
import com.youappi.ai.sdk.ads.YAInterstitialAd;

/**
 * Reports the events of one YouAppi interstitial against the view given at construction. Loading
 * is reported as loaded, the ad start as received.
 */
public class YouAppiInterstitialListener extends AbstractAdListener implements YAInterstitialAd.InterstitialAdListener {

    /**
     * Protected so the rewarded subclass can report its reward against the same view.
     */
    protected final AbstractAdClientView adClientView;

    public YouAppiInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.YOUAPPI);
        this.adClientView = adClientView;
    }

    @Override
    public void onLoadSuccess(String adUnitId) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onLoadSuccess: " + adUnitId);
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onLoadFailure(String adUnitId, YAErrorCode errorCode, Exception e) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onLoadFailure: " + adUnitId + " " + errorCode);
        onFailedToReceiveAd(adClientView, "[YOUAPPI]: onLoadFailure: " + errorCode);
    }

    @Override
    public void onShowFailure(String adUnitId, YAErrorCode errorCode, Exception e) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onShowFailure: " + adUnitId + " " + errorCode);
        onFailedToReceiveAd(adClientView, "[YOUAPPI]: onShowFailure: " + errorCode);
    }

    @Override
    public void onAdStarted(String adUnitId) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onAdStarted: " + adUnitId);
        onReceivedAd(adClientView);
    }

    @Override
    public void onAdEnded(String adUnitId) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onAdEnded: " + adUnitId);
        onClosedAd(adClientView);
    }

    @Override
    public void onCardShow(String adUnitId) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onCardShow: " + adUnitId);
    }

    @Override
    public void onCardClose(String adUnitId) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onCardClose: " + adUnitId);
    }

    @Override
    public void onCardClick(String adUnitId) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onCardClick: " + adUnitId);
        // Only the card click is reported; showing or closing the card has no report of its own.
        onClickedAd(adClientView);
    }
}
