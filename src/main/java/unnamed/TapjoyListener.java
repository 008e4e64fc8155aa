/*
 * Bridges Tapjoy's connect, placement and video callbacks to the shared ad-listener reports for
 * one view. The placement has to be set with setPlacement before the connect succeeds, because
 * onConnectSuccess requests content only when one is set. startTimer arms a main-thread timeout
 * that fails the request after ten seconds unless onContentReady or a failure cancels it first.
 * Showing, dismissing, clicking and completing a video each map to their own report.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;

/**
 * Reports the connect, placement and video events of one Tapjoy request against the view given
 * at construction. After connecting, the placement's content is requested. The timer fails the
 * request when no content is ready in time.
 */
public class TapjoyListener extends AbstractAdListener implements TJPlacementListener, TJConnectListener,
        TJPlacementVideoListener {

    private static final long LOAD_TIMEOUT_MS = 10000;

    private final AbstractAdClientView adClientView;
    /**
     * Built on the main looper, so the timeout runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onFailedToReceiveAd(adClientView, "[TAPJOY]: content not ready in time");
        }
    };
    private TJPlacement placement;

    public TapjoyListener(AbstractAdClientView adClientView) {
        super(AdNetwork.TAPJOY);
        this.adClientView = adClientView;
    }

    public void setPlacement(TJPlacement placement) {
        this.placement = placement;
    }

    public void startTimer() {
        // Removing first makes a second startTimer push the deadline back instead of queuing
        // another timeout.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, LOAD_TIMEOUT_MS);
    }

    @Override
    public void onFailedToReceiveAd(AbstractAdClientView adClientView, String message) {
        // Every failure goes through here, the timer's own included, so once a failure is reported
        // the pending timeout cannot report another.
        handler.removeCallbacks(timeout);
        super.onFailedToReceiveAd(adClientView, message);
    }

    @Override
    public void onConnectSuccess() {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onConnectSuccess");
        if (placement != null) {
            placement.requestContent();
        }
    }

    @Override
    public void onConnectFailure() {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onConnectFailure");
        onFailedToReceiveAd(adClientView, "[TAPJOY]: connect failure");
    }

    /**
     * Request success reports nothing; the outcome waits for onContentReady or the timer.
     */
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onRequestSuccess");
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onRequestFailure: " + tjError.message);
        onFailedToReceiveAd(adClientView, "[TAPJOY]: " + tjError.message);
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onContentReady");
        handler.removeCallbacks(timeout);
        // The load is reported here, and onContentShow reports onReceivedAd later when the content
        // is shown.
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onContentShow");
        onReceivedAd(adClientView);
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onContentDismiss");
        onClosedAd(adClientView);
    }

    @Override
    public void onClick(TJPlacement tjPlacement) {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onClick");
        onClickedAd(adClientView);
    }

    @Override
    public void onVideoStart(TJPlacement tjPlacement) {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onVideoStart");
    }

    @Override
    public void onVideoError(TJPlacement tjPlacement, String message) {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onVideoError: " + message);
    }

    @Override
    public void onVideoComplete(TJPlacement tjPlacement) {
        AdClientLog.d("AdClientSDK", "[TAPJOY]: onVideoComplete");
        // Only a completed video counts as rewarded; start and error are just logged.
        onRewardedAd(adClientView);
    }
}
