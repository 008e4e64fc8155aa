/*
 * Maps Yandex interstitial callbacks onto AbstractAdListener reports against one view: loaded on
 * load, received when shown, closed when dismissed, and failed with the SDK's error description.
 * The inApp flag chooses which of the open and leave-application callbacks counts as the click.
 * For a given flag, at most one of them reports it.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialEventListener;

/**
 * Reports the events of one Yandex interstitial against the view given at construction. Loading
 * is reported as loaded, showing as received. A click shows as the ad opening when links open in
 * the app, else as leaving the application.
 */
public class YandexInterstitialListener extends AbstractAdListener implements InterstitialEventListener {

    private final AbstractAdClientView adClientView;
    private final boolean inApp;

    public YandexInterstitialListener(AbstractAdClientView adClientView, boolean inApp) {
        super(AdNetwork.YANDEX);
        this.adClientView = adClientView;
        this.inApp = inApp;
    }

    @Override
    public void onInterstitialLoaded() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [INT]: onInterstitialLoaded");
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onInterstitialFailedToLoad(AdRequestError error) {
        AdClientLog.d("AdClientSDK", "[YANDEX] [INT]: onInterstitialFailedToLoad: " + error.getDescription());
        onFailedToReceiveAd(adClientView, "Error code: " + error.getDescription());
    }

    @Override
    public void onInterstitialShown() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [INT]: onInterstitialShown");
        onReceivedAd(adClientView);
    }

    @Override
    public void onInterstitialDismissed() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [INT]: onInterstitialDismissed");
        // The close is reported here; onAdClosed below only logs, so one dismissal gives one close
        // report.
        onClosedAd(adClientView);
    }

    @Override
    public void onAdClosed() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [INT]: onAdClosed");
    }

    @Override
    public void onAdOpened() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [INT]: onAdOpened");
        // With inApp set, only the open callback counts as the click; otherwise
        // onAdLeftApplication does.
        if (inApp) {
            onClickedAd(adClientView);
        }
    }

    @Override
    public void onAdLeftApplication() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [INT]: onAdLeftApplication");
        if (!inApp) {
            onClickedAd(adClientView);
        }
    }
}
