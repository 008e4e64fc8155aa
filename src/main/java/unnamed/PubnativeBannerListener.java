/*
 * Turns the Pubnative small-layout banner callbacks into the SDK's AbstractAdListener events for
 * one ad client view. On load success it gives the rendered view to the wrapper and starts
 * impression and click tracking, which report back through this same object.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import net.pubnative.sdk.layouts.PNLayout;
import net.pubnative.sdk.layouts.PNSmallLayout;

public class PubnativeBannerListener extends AbstractAdListener implements PNLayout.LoadListener, PNLayout.TrackListener {
    private PNSmallLayout layout;
    private AbstractAdClientView adClientView;
    private PubnativeAdapter.PubnativeBannerWrapper wrapper;

    public PubnativeBannerListener(AbstractAdClientView adClientView, PNSmallLayout layout, PubnativeAdapter.PubnativeBannerWrapper wrapper) {
        super(AdNetwork.PUBNATIVE_SDK);
        this.adClientView = adClientView;
        this.layout = layout;
        this.wrapper = wrapper;
    }

    @Override
    public void onPNLayoutLoadFinish(PNLayout pnbLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [BANNER]: onPNLayoutLoadFinish");
        // The wrapper holds the view before onReceivedAd fires, so the handler of that event can
        // show it; the track listener is set before tracking starts, so no event is missed.
        wrapper.setPNSmallLayoutView(layout.getView(adClientView.getContext()));
        layout.setTrackListener(this);
        layout.startTrackingView();
        onReceivedAd(adClientView, true);
    }

    @Override
    public void onPNLayoutLoadFail(PNLayout pnbLayout, Exception exception) {
        // Tracking stops before the failure is reported, and the exception message becomes the
        // failure reason.
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [BANNER]: onPNLayoutLoadFail: " + exception.getMessage());
        layout.stopTrackingView();
        onFailedToReceiveAd(adClientView, exception.getMessage());
    }

    @Override
    public void onPNLayoutTrackImpression(PNLayout pnbLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [BANNER]: onPNLayoutTrackImpression");
        onImpression(adClientView);
    }

    @Override
    public void onPNLayoutTrackClick(PNLayout pnbLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE_SDK] [BANNER]: onPNLayoutTrackClick");
        onClickedAd(adClientView);
    }

}
