package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Forwards MoPub banner events. Banners report receipt, failure and clicks, but never a load
 * result through onLoadedAd.
 */
public class ClientMoPubBannerAdListener extends AbstractListener implements MoPubView.BannerAdListener {

    private final AbstractAdClientView adClientView;

    public ClientMoPubBannerAdListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.MO_PUB);
        this.adClientView = adClientView;
    }

    /**
     * This method is invoked when the MoPubView fails to load a banner ad.
     * The MoPubErrorCode explains the failure.
     * See MoPubErrorCode for more information.
     *
     * @param banner MoPubView that failed to load.
     * @param errorCode     Use this to determine why the load failed.
     */
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // The error code goes in by its string form. A null code gives "Mopub: [null]".
        String errMessage = "Mopub: [" + errorCode + "]";
        onFailedToReceiveAd(adClientView,errMessage);
    }

    /**
     * This method is invoked when the MoPubView's banner ad load() method completes successfully.
     *
     * @param banner MoPubView with the ad.
     */
    public void onBannerLoaded(MoPubView banner) {
        // For banners a completed load counts as a received ad; there is no separate show step.
        onReceivedAd(adClientView);
    }

    /**
     * This method is invoked when the banner user touches the MoPubView and will launch the desired ad reaction.
     *
     * @param banner MoPubView with the ad.
     */
    public void onBannerClicked(MoPubView banner) { onShowAdScreen(adClientView); }

    /**
     * This method is called when the user touches the MoPubView to get more detail and a modal view is overlaid on the screen.
     *
     * @param banner MoPubView with the ad.
     */
    public void onBannerExpanded(MoPubView banner) {}

    /**
     * This method is called when the modal MoPubView overlay is dismissed restoring the underlying application.
     *
     * @param banner MoPubView with the ad.
     */
    public void onBannerCollapsed(MoPubView banner) {}
}
