/*
 * Turns the Unity Ads callbacks of one placement into the loaded, received, rewarded, closed and
 * failed reports of AbstractAdListener, always against the view given at construction. The caller
 * arms a ten-second timeout with startTimer. A ready event for this placement or any SDK error
 * cancels it; otherwise the timeout itself reports the failure on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Reports the Unity Ads events of one placement against the view given at construction. The
 * timer fails the request when the placement is not ready in time after initialisation.
 */
public class UnityAdsListener extends AbstractAdListener implements IUnityAdsListener {

    private static final long LOAD_TIMEOUT_MS = 10000;

    private final AbstractAdClientView adClientView;
    private final String placementId;
    /**
     * Bound to the main looper, so the timeout runs on the main thread whichever thread calls
     * startTimer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onFailedToReceiveAd(adClientView, "[UNITY]: placement " + placementId + " not ready in time");
        }
    };

    public UnityAdsListener(AbstractAdClientView adClientView, String placementId) {
        super(AdNetwork.UNITY_ADS);
        this.adClientView = adClientView;
        this.placementId = placementId;
    }

    public void startTimer() {
        // Removing first makes a repeated call restart the ten-second window instead of queuing a
        // second failure.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, LOAD_TIMEOUT_MS);
    }

    private void stopTimer() {
        handler.removeCallbacks(timeout);
    }

    public void onUnityAdsLoadedAd() {
        AdClientLog.d("AdClientSDK", "[UNITY]: onUnityAdsLoadedAd");
        // Stopped before reporting, so the pending timeout cannot also report a failure after the
        // load.
        stopTimer();
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onUnityAdsReady(String readyPlacementId) {
        AdClientLog.d("AdClientSDK", "[UNITY]: onUnityAdsReady: " + readyPlacementId);
        // Ready events may name any placement; only this one counts, and a null id is skipped
        // rather than compared.
        if (readyPlacementId != null && readyPlacementId.equals(placementId)) {
            onUnityAdsLoadedAd();
        }
    }

    @Override
    public void onUnityAdsStart(String startedPlacementId) {
        AdClientLog.d("AdClientSDK", "[UNITY]: onUnityAdsStart: " + startedPlacementId);
        onReceivedAd(adClientView);
    }

    @Override
    public void onUnityAdsFinish(String finishedPlacementId, UnityAds.FinishState result) {
        AdClientLog.d("AdClientSDK", "[UNITY]: onUnityAdsFinish: " + result);
        // Only a completed view earns the reward; any other finish state still reports the close.
        if (result == UnityAds.FinishState.COMPLETED) {
            onRewardedAd(adClientView);
        }
        onClosedAd(adClientView);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        AdClientLog.d("AdClientSDK", "[UNITY]: onUnityAdsError: " + error + ": " + message);
        stopTimer();
        onFailedToReceiveAd(adClientView, "[UNITY]: " + error + ": " + message);
    }
}
