/*
 * Turns Mobvista interstitial callbacks into inherited AbstractAdListener events for one client
 * view. Load success gives loaded, and a successful show gives received. Close and click pass
 * through. A load failure and a show failure both become onFailedToReceiveAd with the SDK message,
 * so the receiving side cannot tell which stage failed.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mobvista.msdk.out.InterstitialListener;

public class MobvistaInterstitialListener extends AbstractAdListener implements InterstitialListener {

    private final AbstractAdClientView adClientView;

    public MobvistaInterstitialListener(AbstractAdClientView view) {
        super(AdNetwork.MOBVISTA);
        this.adClientView = view;

    }

    @Override
    public void onInterstitialLoadSuccess() {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [INT]: onInterstitialLoadSuccess");
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onInterstitialLoadFail(String msg) {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [INT]: onInterstitialLoadFail");
        onFailedToReceiveAd(adClientView, msg);
    }

    @Override
    public void onInterstitialShowSuccess() {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [INT]: onInterstitialShowSuccess");
        // Received is raised only once the ad is shown. A successful load alone produces loaded.
        onReceivedAd(adClientView);
    }

    @Override
    public void onInterstitialShowFail(String msg) {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [INT]: onInterstitialShowFail: " + msg);
        // This reports the same failed-receive event as a load failure, even though an ad had
        // already loaded by this point.
        onFailedToReceiveAd(adClientView, msg);
    }

    @Override
    public void onInterstitialClosed() {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [INT]: onInterstitialClosed");
        onClosedAd(adClientView);
    }

    @Override
    public void onInterstitialAdClick() {
        AdClientLog.d("AdClientSDK", "[MOBVISTA] [INT]: onInterstitialAdClick");
        onClickedAd(adClientView);
    }

}
