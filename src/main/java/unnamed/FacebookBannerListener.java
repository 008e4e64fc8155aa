/*
 * Logs each Facebook Audience Network banner callback and forwards it to the AbstractAdListener
 * callbacks for the FACEBOOK network, always against the one view passed in. An error becomes a
 * failed receive, a load becomes a received ad and a click becomes a clicked ad.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Reports the callbacks of one Facebook banner against the view given at construction.
 */
public class FacebookBannerListener extends AbstractAdListener implements AdListener {

    private final AbstractAdClientView adClientView;

    public FacebookBannerListener(AbstractAdClientView adClientView) {
        super(AdNetwork.FACEBOOK);
        this.adClientView = adClientView;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        AdClientLog.d("AdClientSDK", "[FACEBOOK] [BANNER]: onError: " + adError.getErrorMessage());
        // The network's error text is passed on with an "Error: " prefix.
        onFailedToReceiveAd(adClientView, "Error: " + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        AdClientLog.d("AdClientSDK", "[FACEBOOK] [BANNER]: onAdLoaded");
        onReceivedAd(adClientView);
    }

    @Override
    public void onAdClicked(Ad ad) {
        AdClientLog.d("AdClientSDK", "[FACEBOOK] [BANNER]: onAdClicked");
        onClickedAd(adClientView);
    }
}
