/*
 * Turns Vungle init and ad callbacks into AbstractAdListener reports for one placement reference
 * id, always against the view given at construction. Loaded is reported in two ways: on init
 * success, when the VunglePub given through setVunglePub says the placement is playable, or on an
 * availability update for it. A start is reported as received, and the end as click, reward and
 * close in that order. Failures go through onFailed, which prefixes the network tag.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

/**
 * Reports the init and ad events of one Vungle placement against the view given at construction.
 * Events for other placements are ignored.
 */
public class VungleListener extends AbstractAdListener implements VungleAdEventListener, VungleInitListener {

    private final AbstractAdClientView adClientView;
    private final String placementReferenceId;
    /**
     * Null until setVunglePub is called; while it is null, init success reports nothing and
     * loading is reported only through the availability update.
     */
    private VunglePub vunglePub;

    public VungleListener(AbstractAdClientView adClientView, String placementReferenceId) {
        super(AdNetwork.VUNGLE);
        this.adClientView = adClientView;
        this.placementReferenceId = placementReferenceId;
    }

    public void setVunglePub(VunglePub vunglePub) {
        this.vunglePub = vunglePub;
    }

    public void onFailed(AbstractAdClientView adClientView, String message) {
        onFailedToReceiveAd(adClientView, "[VUNGLE]: " + message);
    }

    @Override
    public void onSuccess() {
        AdClientLog.d("AdClientSDK", "[VUNGLE]: init onSuccess");
        // Loaded is reported here only when the placement is already playable at init.
        if (vunglePub != null && vunglePub.isAdPlayable(placementReferenceId)) {
            onLoadedAd(adClientView, true);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        AdClientLog.d("AdClientSDK", "[VUNGLE]: init onFailure: " + e.getMessage());
        onFailed(adClientView, "init failure: " + e.getMessage());
    }

    @Override
    public void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {
        AdClientLog.d("AdClientSDK", "[VUNGLE]: onAdAvailabilityUpdate: " + placementId + " " + isAdAvailable);
        // The stored id is the receiver of equals, so a null placementId from the SDK simply does
        // not match; an update saying no ad is available reports nothing.
        if (placementReferenceId.equals(placementId) && isAdAvailable) {
            onLoadedAd(adClientView, true);
        }
    }

    @Override
    public void onAdStart(String placementId) {
        AdClientLog.d("AdClientSDK", "[VUNGLE]: onAdStart: " + placementId);
        if (placementReferenceId.equals(placementId)) {
            onReceivedAd(adClientView);
        }
    }

    @Override
    public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        AdClientLog.d("AdClientSDK", "[VUNGLE]: onAdEnd: " + placementId);
        if (placementReferenceId.equals(placementId)) {
            // Click and reward, when flagged, are reported before the close.
            if (wasCallToActionClicked) {
                onClickedAd(adClientView);
            }
            if (wasSuccessfulView) {
                onRewardedAd(adClientView);
            }
            onClosedAd(adClientView);
        }
    }

    @Override
    public void onUnableToPlayAd(String placementId, String reason) {
        AdClientLog.d("AdClientSDK", "[VUNGLE]: onUnableToPlayAd: " + placementId + " " + reason);
        if (placementReferenceId.equals(placementId)) {
            onFailed(adClientView, reason);
        }
    }
}
