/*
 * Turns MoPub banner callbacks into the inherited AbstractAdListener events for one client view,
 * with the listener tagged as MO_PUB. A loaded banner is reported as received, a failure as a
 * failed receive that carries the error code, and a click as a click. Expand and collapse are only
 * logged.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerListener extends AbstractAdListener implements MoPubView.BannerAdListener {

    /**
     * The single view that every event from this listener is reported against. It is set once in
     * the constructor.
     */
    private final AbstractAdClientView adClientView;

    public MoPubBannerListener(AbstractAdClientView adClientView) {
        super(AdNetwork.MO_PUB);
        this.adClientView = adClientView;
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [BANNER]: onBannerLoaded");
        onReceivedAd(adClientView);
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [BANNER]: onBannerFailed: " + moPubErrorCode);
        // The reason is built from the error code's string form, wrapped as "Mopub: [" + code +
        // "]". String concatenation also copes with a null code and prints it as null.
        onFailedToReceiveAd(adClientView, "Mopub: [" + moPubErrorCode + "]");
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [BANNER]: onBannerClicked");
        onClickedAd(adClientView);
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
        // Expand and collapse raise no event; they are only written to the log.
        AdClientLog.d("AdClientSDK", "[MOPUB] [BANNER]: onBannerExpanded");
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {
        AdClientLog.d("AdClientSDK", "[MOPUB] [BANNER]: onBannerCollapsed");
    }

}
