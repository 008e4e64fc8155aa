/*
 * Forwards AdColony interstitial callbacks to a listener bound to the ADCOLONY network, passing
 * along the view given at construction. Each callback logs under one tag and then maps onto a
 * delegate event: no fill becomes a failure, a fill becomes a load, opening becomes a receive, and
 * clicks and closes pass straight through. The filled interstitial is kept so showAd can display
 * it later, so showAd depends on onRequestFilled having run first.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

public class AdColonyListener extends AdColonyInterstitialListener {

    /**
     * An empty anonymous subclass, so every event raised here is reported under the ADCOLONY
     * network.
     */
    private final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.ADCOLONY) {
    };
    private AbstractAdClientView adClientView;
    /**
     * Null until onRequestFilled stores one; read only by showAd.
     */
    private AdColonyInterstitial adColonyInterstitial;

    public AdColonyListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY] [INT]: " + "onRequestNotFilled");
        delegate.onFailedToReceiveAd(adClientView, "onRequestNotFilled");
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY] [INT]: " + "onOpened");
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY] [INT]: " + "onClosed");
        delegate.onClosedAd(adClientView);
    }

    @Override
    public void onLeftApplication(AdColonyInterstitial ad) {
        // Logged only; no delegate event is raised.
        AdClientLog.d("AdClientSDK", "[ADCOLONY] [INT]: " + "onLeftApplication");
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY] [INT]: " + "onClicked");
        delegate.onClickedAd(adClientView);
    }

    @Override
    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY] [INT]: " + "onRequestFilled");
        this.adColonyInterstitial = adColonyInterstitial;
        delegate.onLoadedAd(adClientView, true);
    }

    public void showAd() {
        // A missing or expired interstitial is reported as a failure rather than shown.
        if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
            delegate.onFailedToReceiveAd(adClientView, "[ADCOLONY] [INT]: adColonyInterstitial is null or expired");
        } else {
            adColonyInterstitial.show();
        }
    }

    public void onFailedToReceiveAd() {
        AdClientLog.d("AdClientSDK", "[ADCOLONY] [INT]: " + "onFailedToReceiveAd");
        delegate.onFailedToReceiveAd(adClientView);
    }
}
