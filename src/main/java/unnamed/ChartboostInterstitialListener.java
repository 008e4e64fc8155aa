/*
 * Takes Chartboost interstitial callbacks for one ad view, logs each one, and forwards it to an
 * AbstractAdListener tagged CHARTBOOST. A cached ad reports as loaded, a displayed ad as received,
 * and close and click pass through as they are. A load failure goes through the public onFailed,
 * which other code can also call.
 */
package unnamed;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * The Chartboost delegate for one interstitial request; the SDK's delegate is a class, so the
 * events go through an AbstractAdListener tagged CHARTBOOST.
 */
public class ChartboostInterstitialListener extends ChartboostDelegate {

    /**
     * The empty braces make an anonymous subclass that keeps only the inherited handling.
     */
    private final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.CHARTBOOST) {
    };
    private final AbstractAdClientView adClientView;

    public ChartboostInterstitialListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void didCacheInterstitial(String location) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [INT]: didCacheInterstitial");
        delegate.onLoadedAd(adClientView, true);
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [INT]: didFailToLoadInterstitial: " + error);
        onFailed("[CHARTBOOST] [INT]: didFailToLoadInterstitial: " + error);
    }

    @Override
    public void didDisplayInterstitial(String location) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [INT]: didDisplayInterstitial");
        // Only the display, not the caching, is reported as a received ad.
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void didCloseInterstitial(String location) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [INT]: didCloseInterstitial");
        delegate.onClosedAd(adClientView);
    }

    @Override
    public void didClickInterstitial(String location) {
        AdClientLog.d("AdClientSDK", "[CHARTBOOST] [INT]: didClickInterstitial");
        delegate.onClickedAd(adClientView);
    }

    /**
     * Sends the message to the listener as a failed receive.
     */
    public void onFailed(String message) {
        delegate.onFailedToReceiveAd(adClientView, message);
    }
}
