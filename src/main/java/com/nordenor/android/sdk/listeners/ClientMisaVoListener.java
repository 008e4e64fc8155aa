package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.misavo.library.AdView;
import com.misavo.library.events.VPAIDAdErrorEvent;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

/**
 * Turns VPAID events from a video ad view into AbstractListener reports for one client view,
 * matching on the event's type string. "AdLoaded" reports the ad received and starts playback.
 * "AdStarted" makes the ad view visible and reports the ad screen. "AdImpression" reports an
 * impression, and "AdError" reports a failure. Events of any other type are ignored.
 */
public class ClientMisaVoListener extends AbstractListener implements VPAIDEventListener {

    private final AbstractAdClientView adClientView;
    private final AdView adView;

    public ClientMisaVoListener(final AbstractAdClientView adClientView, final AdView adView) {
        super(AdNetwork.LIVE_RAIL);
        this.adClientView = adClientView;
        this.adView = adView;
    }

    @Override
    public void onEvent(VPAIDEvent event) {
        if (event.getType().equals("AdLoaded")) {
            onReceivedAd(adClientView);
            // Success is reported before playback begins; startAd does nothing when no ad view was
            // given.
            startAd();
        } else if (event.getType().equals("AdStarted")) {
            // The ad view is made visible only once playback has started.
            adView.setVisibility(View.VISIBLE);
            onShowAdScreen(adClientView);
        } else if (event.getType().equals("AdImpression")) {
            onImpression(adClientView);
        } else if (event.getType().equals("AdError")) {
            // Assumes an "AdError" event is a VPAIDAdErrorEvent. Its message gets a "[MisaVo]: "
            // prefix.
            onFailedToReceiveAd(adClientView, "[MisaVo]: " + ((VPAIDAdErrorEvent) event).getMessage());
        }
    }

    private void startAd() {
        if (adView != null) {
            adView.startAd();
        }
    }
}
