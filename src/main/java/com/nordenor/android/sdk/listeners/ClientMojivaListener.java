/*
 * Relays MASTAdView callbacks from the Mojiva network to the shared listener for one client view.
 * Banner success is reported when the ad becomes viewable, interstitial readiness when its
 * download ends, and download errors report a failed load and then a failed receive; attach,
 * detach, expand, resize and collapse are ignored.
 */
package com.nordenor.android.sdk.listeners;

import com.MASTAdView.MASTAdDelegate;
import com.MASTAdView.MASTAdView;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

public class ClientMojivaListener extends AbstractListener implements MASTAdDelegate.AdActivityEventHandler, MASTAdDelegate.AdDownloadEventHandler {

    private final AbstractAdClientView view;

    public ClientMojivaListener(final AbstractAdClientView view) {
        super(AdNetwork.MOJIVA);
        this.view = view;
    }

    @Override
    public void onAdAttachedToActivity(MASTAdView masterAdView) {}

    @Override
    public void onAdDetachedFromActivity(MASTAdView masterAdView) {}

    @Override
    public boolean onAdClicked(MASTAdView masterAdView, String string) {
        onShowAdScreen(view);
        return false;
    }

    @Override
    public void onAdExpanded(MASTAdView masterAdView, int widht, int height) {}

    @Override
    public void onAdResized(MASTAdView masterAdView, int width, int height) {}

    @Override
    public void onAdCollapsed(MASTAdView masterAdView) {}

    @Override
    public void onDownloadBegin(MASTAdView masterAdView) {}

    @Override
    public void onDownloadEnd(MASTAdView masterAdView) {
        // Only an interstitial whose stored ad is a MASTAdView is marked loaded here; for banners
        // a finished download reports nothing, and success waits for onAdViewable.
        if ( view.isInterstitial()
                && view.getInterstitialAd()!=null
                && view.getInterstitialAd() instanceof MASTAdView ) {
            onLoadedAd(view, true);
        }
    }

    @Override
    public void onAdViewable(MASTAdView masterAdView) {
        onReceivedAd(view);
    }

    @Override
    public void onDownloadError(MASTAdView masterAdView, String error) {
        // The error text is not forwarded; the failure goes through the overload without a
        // message.
        onLoadedAd(view, false);
        onFailedToReceiveAd(view);
    }
}
