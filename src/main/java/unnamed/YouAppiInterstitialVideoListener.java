/*
 * Adds the video start and end callbacks to the YouAppi interstitial listener and only logs them,
 * so the loaded, received, closed and click reports still come from the inherited methods.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.youappi.ai.sdk.ads.YAInterstitialVideoAd;

/**
 * The interstitial events of a YouAppi video interstitial; the video start and end are logged.
 */
public class YouAppiInterstitialVideoListener extends YouAppiInterstitialListener
        implements YAInterstitialVideoAd.InterstitialVideoAdListener {

    public YouAppiInterstitialVideoListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }

    @Override
    public void onVideoStart(String adUnitId) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onVideoStart: " + adUnitId);
    }

    @Override
    public void onVideoEnd(String adUnitId) {
        AdClientLog.d("AdClientSDK", "[YOUAPPI]: onVideoEnd: " + adUnitId);
    }
}
