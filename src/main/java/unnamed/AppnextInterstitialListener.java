/*
 * Forwards Appnext's load, open, click, close and error callbacks for one full-screen ad to the
 * AbstractAdListener reporting methods, against the view fixed at construction. A load is reported
 * with onLoadedAd and true, and opening with onReceivedAd. The view is protected so a subclass can
 * report further events against the same view.
 */
package unnamed;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Takes the callbacks of one Appnext interstitial or full-screen video and reports them against
 * the view given at construction. Loading is reported as loaded; opening as received.
 */
public class AppnextInterstitialListener extends AbstractAdListener implements OnAdLoaded, OnAdClicked,
        OnAdError, OnAdClosed, OnAdOpened {

    protected final AbstractAdClientView adClientView;

    public AppnextInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.APPNEXT);
        this.adClientView = adClientView;
    }

    @Override
    public void adLoaded(String bannerId) {
        AdClientLog.d("AdClientSDK", "[APPNEXT] [INT]: adLoaded");
        // bannerId is not used, because the load is tied to the view given at construction.
        onLoadedAd(adClientView, true);
    }

    @Override
    public void adClicked() {
        AdClientLog.d("AdClientSDK", "[APPNEXT] [INT]: adClicked");
        onClickedAd(adClientView);
    }

    @Override
    public void adError(String error) {
        AdClientLog.d("AdClientSDK", "[APPNEXT] [INT]: adError: " + error);
        // The error text is logged and also passed on unchanged inside the failure message.
        onFailedToReceiveAd(adClientView, "[APPNEXT] [INT]: adError: " + error);
    }

    @Override
    public void onAdClosed() {
        AdClientLog.d("AdClientSDK", "[APPNEXT] [INT]: onAdClosed");
        onClosedAd(adClientView);
    }

    @Override
    public void adOpened() {
        AdClientLog.d("AdClientSDK", "[APPNEXT] [INT]: adOpened");
        onReceivedAd(adClientView);
    }
}
