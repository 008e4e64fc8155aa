/*
 * Adapts the Vungle SDK for interstitial and rewarded video; banners throw
 * UnsupportedOperationException. Both request kinds call initVunglePub, which obtains or reuses
 * the shared VunglePub instance, replaces the listener and starts loading the placement. The
 * wrappers then show through that instance and route pause, resume and destroy to it. Showing
 * plays the placement only if the SDK reports it playable; if not, the listener reports a failure.
 */
package unnamed;

import android.content.Context;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vungle.publisher.VunglePub;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleAdapter extends AdNetworkAdapter {

    private String applicationId;
    private String placementReferenceId;
    private VunglePub vunglePub;

    private VungleListener listener;

    public VungleAdapter(AdNetwork adNetwork, JSONObject jsonObject) throws JSONException {
        super(adNetwork);
        // Both the application ID and the placement reference ID are required; if either is
        // missing, the constructor throws JSONException.
        applicationId = getAdNetworkParameter(jsonObject, ConfigKey.APPLICATION_ID);
        placementReferenceId = getAdNetworkParameter(jsonObject, ConfigKey.PLACEMENT_ID);
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView
            adClientView, boolean dueToVisibilityChange) {
        throw new UnsupportedOperationException("Vungle does not support banners");
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(final Context context,
                                                        final AbstractAdClientView adClientView) throws ClassNotFoundException {

        initVunglePub(context, adClientView);
        // The interstitial wrapper is built from the VunglePub instance, while the rewarded one
        // below is built from the listener.
        return new ProvidedInterstitial(vunglePub) {
            @Override
            public void showAd() {
                VungleAdapter.this.showVideoAd(adClientView);
            }

            @Override
            public void pause() {
                // Wrapper lifecycle calls read the adapter's vunglePub field at call time, so they
                // reach whichever instance initVunglePub last stored.
                VungleAdapter.this.vunglePub.onPause();
            }

            @Override
            public void resume() {
                VungleAdapter.this.vunglePub.onResume();
            }

            @Override
            public void destroy() {
                // Destroy clears event listeners on the shared instance, which also removes the
                // listener set by any later request on this adapter.
                VungleAdapter.this.vunglePub.clearEventListeners();
            }
        };
    }

    @Override
    public RewardedAdWrapper getProvidedRewarded(final Context context, final AbstractAdClientView adClientView) throws Exception {
        initVunglePub(context, adClientView);
        return new RewardedAdWrapper(listener) {
            @Override
            public void showAd() {
                VungleAdapter.this.showVideoAd(adClientView);
            }

            @Override
            public void resume() {
                VungleAdapter.this.vunglePub.onResume();
            }

            @Override
            public void pause() {
                VungleAdapter.this.vunglePub.onPause();
            }

            @Override
            public void destroy() {
                VungleAdapter.this.vunglePub.clearEventListeners();
            }
        };
    }


    private void showVideoAd(AbstractAdClientView adClientView) {
        // Playability is checked at show time, and the SDK's global ad config is passed through
        // unchanged.
        if (vunglePub.isAdPlayable(placementReferenceId)) {
            vunglePub.playAd(placementReferenceId, vunglePub.getGlobalAdConfig());
        } else {
            listener.onFailed(adClientView, "Unable To Play Ad ");
        }
    }

    /**
     * A new listener is created on every call. On repeat calls the cached instance is resumed,
     * passed to that listener, given it as event listener and asked to load the placement.
     */
    private void initVunglePub(Context context, final AbstractAdClientView adClientView) {
        listener = new VungleListener(adClientView, placementReferenceId);
        if (vunglePub != null) {
            vunglePub.onResume();
            listener.setVunglePub(vunglePub);
            vunglePub.clearAndSetEventListeners(listener);
            vunglePub.loadAd(placementReferenceId);
        } else {
            vunglePub = VunglePub.getInstance();
            listener.setVunglePub(vunglePub);
            // On first use, an already initialised SDK needs only the listener and a load.
            // Otherwise init is called with this single placement and the listener, and no
            // explicit load follows.
            if (vunglePub.isInitialized()) {
                vunglePub.clearAndSetEventListeners(listener);
                vunglePub.loadAd(placementReferenceId);
            } else {
                vunglePub.init(context, applicationId, new String[]{placementReferenceId}, listener);
                vunglePub.clearAndSetEventListeners(listener);
            }
        }
    }

}
