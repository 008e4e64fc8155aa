package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;

/**
 * Forwards banner callbacks for one view to AbstractListener. Both a normal and a default banner
 * load count as received, and a failure is reported with its error code's text. A click opens the
 * ad screen. Expand, collapse, resize, external-app and browser-dismiss events are ignored.
 */
public class ClientInneractiveAdListener extends AbstractListener implements InneractiveAdView.InneractiveBannerAdListener {

    private final AbstractAdClientView adClientView;

    public ClientInneractiveAdListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.INNERACTIVE);
        this.adClientView = adClientView;
    }

    @Override
    public void inneractiveBannerLoaded(InneractiveAdView inneractiveAdView) {
        onReceivedAd(adClientView);
    }

    @Override
    public void inneractiveDefaultBannerLoaded(InneractiveAdView inneractiveAdView) {
        // A default banner load is reported as a success, the same as a normal one.
        onReceivedAd(adClientView);
    }

    @Override
    public void inneractiveBannerFailed(InneractiveAdView inneractiveAdView, InneractiveErrorCode errorCode) {
        // A null code gives a null message instead of a NullPointerException.
        onFailedToReceiveAd(adClientView, errorCode == null ? null : errorCode.toString());
    }

    @Override
    public void inneractiveBannerClicked(InneractiveAdView inneractiveAdView) {
        // Each click is forwarded as opening the ad screen.
        onShowAdScreen(adClientView);
    }

    @Override
    public void inneractiveBannerExpanded(InneractiveAdView inneractiveAdView) {
    }

    @Override
    public void inneractiveBannerCollapsed(InneractiveAdView inneractiveAdView) {
    }

    @Override
    public void inneractiveBannerResized(InneractiveAdView inneractiveAdView) {
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
    }
}
