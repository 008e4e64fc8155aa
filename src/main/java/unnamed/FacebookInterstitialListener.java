/*
 * Logs each Facebook Audience Network interstitial callback and maps it onto the
 * AbstractAdListener callbacks for the FACEBOOK network, against a single view. A shown
 * interstitial is reported as loaded, then as received when it is displayed, then as closed when
 * it is dismissed. Errors and clicks map the same way as for banners.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Reports the callbacks of one Facebook interstitial against the view given at construction.
 * Loading is reported as loaded; display as received.
 */
public class FacebookInterstitialListener extends AbstractAdListener implements InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public FacebookInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.FACEBOOK);
        this.adClientView = adClientView;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        AdClientLog.d("AdClientSDK", "[FACEBOOK] [INT]: onError: " + adError.getErrorMessage());
        // Uses the same "Error: "-prefixed message as the banner listener.
        onFailedToReceiveAd(adClientView, "Error: " + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        AdClientLog.d("AdClientSDK", "[FACEBOOK] [INT]: onAdLoaded");
        // The flag passed here is true on every load; onLoadedAd decides what it means.
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onAdClicked(Ad ad) {
        AdClientLog.d("AdClientSDK", "[FACEBOOK] [INT]: onAdClicked");
        onClickedAd(adClientView);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        AdClientLog.d("AdClientSDK", "[FACEBOOK] [INT]: onInterstitialDisplayed");
        onReceivedAd(adClientView);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        AdClientLog.d("AdClientSDK", "[FACEBOOK] [INT]: onInterstitialDismissed");
        onClosedAd(adClientView);
    }
}
