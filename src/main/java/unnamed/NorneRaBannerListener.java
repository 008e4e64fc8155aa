/*
 * Relays banner callbacks to AbstractAdListener events for one client view. The listener has to
 * extend the SDK's AdViewListener class, and Java allows only one superclass, so it forwards each
 * event to its own delegate. Ready is reported as received, and leaving the application as a
 * click. An error becomes a failure named by the AdError.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;

public class NorneRaBannerListener extends AdViewListener {

    /**
     * An empty anonymous subclass, tagged IN_LOCO_MEDIA, exists only so the inherited event
     * methods can be called. Each listener instance has its own delegate.
     */
    private final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.IN_LOCO_MEDIA) {
    };
    private final AbstractAdClientView adClientView;

    public NorneRaBannerListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onAdViewReady(AdView adView) {
        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA] [BANNER]: onAdViewReady");
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdLeftApplication(AdView adView) {
        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA][BANNER]: onAdLeftApplication");
        // No separate click callback is handled. Leaving the application is the event counted as a
        // click.
        delegate.onClickedAd(adClientView);
    }

    @Override
    public void onAdError(AdView adView, AdError adError) {
        AdClientLog.d("AdClientSDK", "[IN_LOCO_MEDIA][BANNER]: onAdError: " + adError.name());
        // The error's name() is the only reason text passed on.
        delegate.onFailedToReceiveAd(adClientView, adError.name());
    }

}
