/*
 * Relays interstitial callbacks through a private AbstractAdListener delegate, because the class
 * already extends the SDK's InterstitialAdListener. Ready gives loaded, opened gives received, and
 * closed gives closed. Leaving the application is counted as a click, and an error becomes a
 * failure whose reason is the AdError's name().
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;

public class NorneRaInterstitialListener extends InterstitialAdListener {

    /**
     * This delegate is tagged IN_LOCO_MEDIA like the banner's, but it is a separate instance.
     * State it holds, if any, is not shared with other listeners.
     */
    private final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.IN_LOCO_MEDIA) {};
    private final AbstractAdClientView adClientView;

    public NorneRaInterstitialListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onAdReady(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA] [INT]: onAdReady");
        // Ready only marks the ad as loaded. Received comes later from onAdOpened.
        delegate.onLoadedAd(adClientView, true);
    }

    @Override
    public void onAdError(InterstitialAd interstitialAd, AdError adError) {
        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA] [INT]: onAdError: " + adError.name());
        delegate.onFailedToReceiveAd(adClientView, adError.name());
    }

    @Override
    public void onAdOpened(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA] [INT]: onAdOpened");
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdClosed(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA] [INT]: onAdClosed");
        delegate.onClosedAd(adClientView);
    }

    @Override
    public void onAdLeftApplication(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA] [INT]: onAdLeftApplication");
        // Leaving the application is the only event counted as a click. There is no separate click
        // callback here.
        delegate.onClickedAd(adClientView);
    }

}
