/*
 * Translates banner callbacks from the Smaato SDK into the AbstractAdListener hooks for the given
 * ad view, tagged as AdNetwork.SMAATO. A received banner with ERROR status is reported as a
 * failure carrying its error code and message. Any other status counts as a received ad. Opening
 * the landing page is reported as a click, and closing it is only logged.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;

public class SmaatoAdListener extends AbstractAdListener implements AdListenerInterface, BannerStateListener {

    private final AbstractAdClientView adClientView;

    public SmaatoAdListener(AbstractAdClientView adClientView) {
        super(AdNetwork.SMAATO);
        this.adClientView = adClientView;
    }

    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) throws AdReceiveFailed {
        AdClientLog.d("AdClientSDK", "[SMAATO] [BANNER]: onReceiveAd");
        if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
            // The failure text joins code and message, for example "code: message", for the base
            // listener's failure hook.
            onFailedToReceiveAd(adClientView, receivedBannerInterface.getErrorCode() + ": " + receivedBannerInterface.getErrorMessage());
        } else {
            onReceivedAd(adClientView);
        }
    }

    @Override
    public void onWillOpenLandingPage(BaseView baseView) {
        AdClientLog.d("AdClientSDK", "[SMAATO] [BANNER]: onWillOpenLandingPage");
        onClickedAd(adClientView);
    }

    @Override
    public void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed {
        // Only logged; closing the landing page triggers no listener hook.
        AdClientLog.d("AdClientSDK", "[SMAATO] [BANNER]: onWillCloseLandingPage");
    }
}
