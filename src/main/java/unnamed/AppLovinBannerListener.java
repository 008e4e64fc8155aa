/*
 * One object implements all four AppLovin banner listener interfaces, so the same instance can be
 * set as the load, display, click and view-event listener. It is itself the AbstractAdListener
 * tagged APPLOVIN. Of its callbacks, only adReceived, failedToReceiveAd and adClicked reach the
 * shared ad events; display, hide, fullscreen and leave-application are only logged.
 */
package unnamed;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Takes the load, display, click and view events of one AppLovin banner and reports them
 * against the view given at construction.
 */
public class AppLovinBannerListener extends AbstractAdListener implements AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdViewEventListener {

    private final AbstractAdClientView adClientView;

    public AppLovinBannerListener(AbstractAdClientView adClientView) {
        // The APPLOVIN tag marks every event sent from this listener.
        super(AdNetwork.APPLOVIN);
        this.adClientView = adClientView;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [BANNER]: adReceived");
        // The ad is reported as received on load, without waiting for adDisplayed.
        onReceivedAd(adClientView);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [BANNER]: failedToReceiveAd: " + errorCode);
        // The error code is copied into the failure message, so the event carries the same text as
        // the log.
        onFailedToReceiveAd(adClientView, "[APPLOVIN] [BANNER]: failedToReceiveAd: " + errorCode);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [BANNER]: adDisplayed");
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [BANNER]: adHidden");
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [BANNER]: adClicked");
        // Clicks are reported only from here; adLeftApplication does not report one.
        onClickedAd(adClientView);
    }

    @Override
    public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [BANNER]: adOpenedFullscreen");
    }

    @Override
    public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [BANNER]: adClosedFullscreen");
    }

    @Override
    public void adLeftApplication(AppLovinAd ad, AppLovinAdView adView) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN] [BANNER]: adLeftApplication");
    }
}
