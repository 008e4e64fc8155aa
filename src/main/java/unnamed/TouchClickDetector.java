/*
 * Turns touches on an ad view into click reports. On release, the touch is checked 500 ms later by
 * a delayed message on this Handler. handleMessage reports a click through TrackingHelper unless
 * onAdClicked, recordClose or onAdOpened was called in the meantime. An open arriving first
 * reports the click at once and sets openFired, so the delayed check then stays silent. Views
 * using an ad network skip the delay and report on release. With ignoreSwipe set, a release more
 * than 100 pixels from the touch-down on either axis counts as a swipe and reports nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Detects touches on the ad view and reports a click unless a click, close
 * or open has been recorded shortly after the touch.
 */
public class TouchClickDetector extends Handler implements View.OnTouchListener {

    private boolean checkPending = false;

    private AbstractAdClientView adClientView;

    private float downX, upX;
    private float downY, upY;
    private boolean clickFired,openFired,closeFired;


    public TouchClickDetector(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Check if the view is null
            if (adClientView == null) { return false; }
            if (adClientView.isUseAdNetwork()) {
                // Ad network views track the click right away
                TrackingHelper.trackClick(adClientView);
                return false;
            }
            
            upX = event.getX();
            upY = event.getY();

            if (adClientView.getMraidController().getAdServerExpansionMetrics().ignoreSwipe && (isSwipedHorizontally() || isSwipedVertically())) {
                //swiped
                return false;
            }
            scheduleClickCheck();
            
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true consumes move events; down and up return false so the view still
            // receives them.
            result = true;
        }
        return result;
    }

    private boolean isSwipedHorizontally() {
        float deltaX = downX - upX;
        // Example: down at x=50 and up at x=180 gives a delta of 130, over the 100-pixel limit, so
        // the release counts as a swipe.
        return Math.abs(deltaX) > 100;
    }

    private boolean isSwipedVertically() {
        float deltaY = downY - upY;
        return Math.abs(deltaY) > 100;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AdClientLog.d("AdClientSDK", " AdClientSynchronizationListener: make check for click , fired click=" + clickFired + " , fired close=" + closeFired);
        if(!(clickFired || closeFired || openFired)) {
            reportClick();
        }
        checkPending = false;
    }

    private void scheduleClickCheck() {
        // Flags are reset for each release so events from an earlier touch cannot suppress this
        // check.
        checkPending = true;
        clickFired = false;
        closeFired = false;
        openFired = false;
        // Removing any pending message first means only the latest release is checked.
        cancelClickCheck();
        // Message code 0 is the one cancelClickCheck looks for and removes.
        sendEmptyMessageDelayed(0,500);
    }

    public void cancelClickCheck() {
        if(hasMessages(0)) {
            removeMessages(0);
        }
    }

    public void onAdClicked() {
        AdClientLog.d("AdClientSDK", " AdClientSynchronizationListener: fired click");
        clickFired = true;
    }

    public void recordClose() {
        AdClientLog.d("AdClientSDK", " AdClientSynchronizationListener: fired close");
        closeFired = true;
    }

    public void onAdOpened() {
        AdClientLog.d("AdClientSDK", " AdClientSynchronizationListener: fired open");
        if(!(clickFired || closeFired || openFired)) {
            // Only the first open after a touch counts as a click.
            openFired = true;
            reportClick();
        }
    }

    private void reportClick() {
        TrackingHelper.trackClick(adClientView);
    }
}
