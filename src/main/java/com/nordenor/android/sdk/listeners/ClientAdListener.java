package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Ad events an app receives from an ad view or interstitial.
 */
public interface ClientAdListener {
    /** An ad was received and is shown. */
    void onReceivedAd(AbstractAdClientView adClientView);

    /** An ad was loaded (an interstitial is then ready to show); message tells where from. */
    void onLoadingAd(AbstractAdClientView adClientView, String message);

    /** A full-screen ad was closed. */
    void onClosedAd(AbstractAdClientView adClientView);

    /** No ad could be received. */
    void onFailedToReceiveAd(AbstractAdClientView adClientView);

    /** The user clicked the ad. */
    void onClickedAd(AbstractAdClientView adClientView);
}
