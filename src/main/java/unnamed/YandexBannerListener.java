package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequestError;

/**
 * Reports the events of one Yandex banner through an AbstractAdListener tagged YANDEX (the SDK's
 * listener is a class). A click shows as the ad opening when links open in the app, else as
 * leaving the application.
 */
public class YandexBannerListener extends AdEventListener {

    private final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.YANDEX) {
    };
    private final AbstractAdClientView adClientView;
    private final boolean inApp;

    public YandexBannerListener(AbstractAdClientView adClientView, boolean inApp) {
        this.adClientView = adClientView;
        this.inApp = inApp;
    }

    @Override
    public void onAdLoaded() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [BANNER]: onAdLoaded");
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdFailedToLoad(AdRequestError error) {
        AdClientLog.d("AdClientSDK", "[YANDEX] [BANNER]: onAdFailedToLoad: " + error.getDescription());
        delegate.onFailedToReceiveAd(adClientView, "Error code: " + error.getDescription());
    }

    @Override
    public void onAdOpened() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [BANNER]: onAdOpened");
        if (inApp) {
            delegate.onClickedAd(adClientView);
        }
    }

    @Override
    public void onAdLeftApplication() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [BANNER]: onAdLeftApplication");
        if (!inApp) {
            delegate.onClickedAd(adClientView);
        }
    }

    @Override
    public void onAdClosed() {
        AdClientLog.d("AdClientSDK", "[YANDEX] [BANNER]: onAdClosed");
    }
}
