/*
 * Relays PubNative large-layout callbacks to AbstractAdListener events for one client view. One
 * object serves three roles: load listener, track listener and view listener. It registers itself
 * for tracking and view events on the stored layout only after the load finishes. Load gives
 * loaded, impression gives onImpression, click gives click, shown gives received, and hidden gives
 * closed.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import net.pubnative.sdk.layouts.PNLargeLayout;
import net.pubnative.sdk.layouts.PNLayout;

public class PubNativeLayoutListener extends AbstractAdListener implements PNLargeLayout.ViewListener, PNLayout.LoadListener, PNLayout.TrackListener {

    private AbstractAdClientView adClientView;
    /**
     * The layout that gets the track and view registrations. The pnLayout arguments passed to the
     * callbacks are never read.
     */
    private PNLargeLayout layout;

    public PubNativeLayoutListener(AbstractAdClientView adClientView, PNLargeLayout pnLargeLayout) {
        super(AdNetwork.PUBNATIVE_SDK);
        this.adClientView = adClientView;
        this.layout = pnLargeLayout;
    }

    @Override
    public void onPNLayoutLoadFinish(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [INT]: onPNLayoutLoadFinish");
        // These registrations are made only here, so tracking and view callbacks cannot come
        // through this listener before a load succeeds. A failed load never registers them.
        layout.setTrackListener(this);
        layout.setViewListener(this);
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onPNLayoutLoadFail(PNLayout pnLayout, Exception e) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [INT]: onPNLayoutLoadFail: " + e.getMessage());
        // The reason is getMessage(), which is null when the exception has no message.
        onFailedToReceiveAd(adClientView, e.getMessage());
    }

    @Override
    public void onPNLayoutTrackImpression(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [INT]: onPNLayoutTrackImpression");
        // Impressions are reported separately from the received event raised in
        // onPNLayoutViewShown.
        onImpression(adClientView);
    }

    @Override
    public void onPNLayoutTrackClick(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [INT]: onPNLayoutTrackClick");
        onClickedAd(adClientView);
    }

    @Override
    public void onPNLayoutViewShown(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [INT]: onPNLayoutViewShown");
        // This is the only listener here that uses the two-argument form of onReceivedAd.
        onReceivedAd(adClientView, true);
    }

    @Override
    public void onPNLayoutViewHidden(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [INT]: onPNLayoutViewHidden");
        onClosedAd(adClientView);
    }

}
