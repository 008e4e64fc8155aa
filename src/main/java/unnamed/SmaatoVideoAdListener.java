/*
 * Forwards VAST video ad callbacks to the shared listener base class, passing along the ad client
 * view given at construction and logging each event name first. Readiness is reported as a
 * successful load, display as a received ad, opening the landing page as a click, and closing as a
 * close.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.video.VASTAdListener;

public class SmaatoVideoAdListener extends AbstractAdListener implements com.smaato.soma.video.VASTAdListener {
    private final AbstractAdClientView adClientView;

    public SmaatoVideoAdListener(AbstractAdClientView adClientView) {
        super(AdNetwork.SMAATO);
        this.adClientView = adClientView;
    }

    @Override
    public void onReadyToShow() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [VIDEO]: onReadyToShow");
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onWillShow() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [VIDEO]: onWillShow");
        onReceivedAd(adClientView);
    }

    @Override
    public void onWillOpenLandingPage() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [VIDEO]: onWillOpenLandingPage");
        onClickedAd(adClientView);
    }

    @Override
    public void onWillClose() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [VIDEO]: onWillClose");
        onClosedAd(adClientView);
    }

    /**
     * A failure is reported twice: first as an unsuccessful load, then as a failed receive.
     */
    @Override
    public void onFailedToLoadAd() {
        AdClientLog.d("AdClientSDK", "[SMAATO] [VIDEO]: onFailedToLoadAd");
        onLoadedAd(adClientView, false);
        onFailedToReceiveAd(adClientView);
    }
}
