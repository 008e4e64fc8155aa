/*
 * Adapts an ad SDK's AdListener callbacks to the AbstractListener reporting hooks for one
 * AbstractAdClientView. The view is held only weakly, so a pending SDK callback does not keep it
 * alive. Load and show callbacks go through onReceivedAd(boolean), which reports success only for
 * the callback that suits the view's banner or interstitial mode. Error callbacks go through
 * onFailedToReceiveAd(String). Both unregister this listener from the static AdConfig by setting
 * it to null.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.znhf.vxpn203683.AdConfig;
import com.znhf.vxpn203683.AdListener;

import java.lang.ref.WeakReference;

public class ClientAirpushAdListener extends AbstractListener implements AdListener {
    /**
     * Weak so the view can be collected while the SDK still holds this listener; each use reads it
     * once into a local and checks for null.
     */
    private final WeakReference<AbstractAdClientView> viewReference;

    public ClientAirpushAdListener(final AbstractAdClientView view) {
        super(AdNetwork.AIR_PUSH);
        this.viewReference = new WeakReference<AbstractAdClientView>(view);
    }

    @Override
    public void onAdCached(AdConfig.AdType interstitialType) {
    }

    @Override
    public void onAdLoadingListener() {
    }

    @Override
    public void onAdLoadedListener() {
        // false means a loaded callback counts as success only for a non-interstitial view; an
        // interstitial view waits for onAdShowing, which passes true.
        onReceivedAd(false);
    }

    @Override
    public void noAdListener() {
        onFailedToReceiveAd("noAd");
    }

    @Override
    public void onAdExpandedListner() {
    }

    @Override
    public void onAdClickedListener() {
        final AbstractAdClientView view = viewReference.get();
        if (view != null) {
            // Clicks are dropped once the view has been collected.
            onShowAdScreen(view);
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdShowing() {
        onReceivedAd(true);
    }

    @Override
    public void onCloseListener() {
    }

    @Override
    public void onAdError(String error) {
        onFailedToReceiveAd(error);
    }

    @Override
    public void onIntegrationError(String error) {
        onFailedToReceiveAd(error);
    }

    private void onReceivedAd(final boolean interstitialInvoked) {
        // Detaches from AdConfig once the view is gone or the callback that matches its flag
        // arrives.
        final AbstractAdClientView view = viewReference.get();
        // Example: an interstitial view gets onAdLoadedListener with flag false; true != false, so
        // this returns early and the listener stays registered until onAdShowing passes true.
        if (view != null && view.isInterstitial() != interstitialInvoked) {
            return;
        }
        AdConfig.setAdListener(null);
        if (view != null) {
            onReceivedAd(view);
        }
    }

    private void onFailedToReceiveAd(final String error) {
        // Unregisters before reading the view, so every failure callback detaches, even after the
        // view has been collected.
        AdConfig.setAdListener(null);
        final AbstractAdClientView view = viewReference.get();
        if (view != null) {
            onFailedToReceiveAd(view, error);
        }
    }
}
