/*
 * Relays Vungle playback events for one client view and hands its VunglePub instance back to a
 * shared pool when an ad ends or is unavailable. Every report and the recycling are posted to one
 * static main-thread handler, which runs them in posting order, so the instance is cleared and
 * pooled before the matching show or failure report runs.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.networks.adapters.VungleSupport;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class ClientVungleEventListener extends AbstractListener implements EventListener {

    final private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AbstractAdClientView adClientView;
    private final String applicationId;
    private final VunglePub vunglePub;

    public ClientVungleEventListener(final AbstractAdClientView adClientView,
                                     final String applicationId,
                                     final VunglePub vunglePub) {
        super(AdNetwork.VUNGLE);
        this.adClientView = adClientView;
        this.applicationId = applicationId;
        this.vunglePub = vunglePub;
    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView) {
        recycle();
        // Recycling happens on every end, but only a successful view is reported as the user
        // opening the ad screen.
        if(wasSuccessfulView) {
            mainHandler.post(new Runnable() { @Override public void run() {
                    onShowAdScreen(adClientView);
            }});
        }
    }

    @Override
    public void onAdStart() {
        mainHandler.post(new Runnable() { @Override public void run() {
                onReceivedAd(adClientView);
        }});
    }

    @Override
    public void onAdUnavailable(String reason) {
        recycle();
        mainHandler.post(new Runnable() { @Override public void run() {
                onFailedToReceiveAd(adClientView);
        }});
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {}

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {}

    // Detaches and pauses the VunglePub instance, then returns it to the shared pool for reuse.
    private void recycle() {
        mainHandler.post(new Runnable() { @Override public void run() {
                vunglePub.clearEventListeners();
                vunglePub.onPause();
                // putIfAbsent keeps an instance already pooled under the same application id, in
                // which case this one is not stored.
                VungleSupport.vunglePubPool.putIfAbsent(applicationId, vunglePub);
        }});
    }
}
