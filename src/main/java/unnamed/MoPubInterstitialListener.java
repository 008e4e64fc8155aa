/*
 * Turns MoPub interstitial callbacks into inherited AbstractAdListener events for one client view.
 * The ad goes through two stages. Loading is reported with onLoadedAd(view, true), and "received"
 * is raised only when MoPub reports the ad as shown. Dismissal is reported as closed and clicks as
 * clicks.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialListener extends AbstractAdListener implements MoPubInterstitial.InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public MoPubInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.MO_PUB);
        this.adClientView = adClientView;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [INT]: onInterstitialLoaded");
        // Loading only makes the ad ready. The received event waits for onInterstitialShown.
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [INT]: onInterstitialFailed: " + moPubErrorCode.toString());
        // The reason uses the same "Mopub: [code]" format as the banner listener. Here the code's
        // toString() is called directly.
        onFailedToReceiveAd(adClientView, "Mopub: [" + moPubErrorCode.toString() + "]");
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [INT]: onInterstitialShown");
        // For interstitials, received means the ad is on screen, not that it has loaded.
        onReceivedAd(adClientView);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [INT]: onInterstitialClicked");
        onClickedAd(adClientView);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [INT]: onInterstitialDismissed");
        onClosedAd(adClientView);
    }

}
