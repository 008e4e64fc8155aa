/*
 * Delays the native ad's minimal-show callback. scheduleShow replaces any pending message, stores
 * the context, starts the ad's show timer and posts one delayed message. When it arrives,
 * handleMessage calls onShowedMinimalTime with that context unless cancel has cleared it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

/**
 * Handler that will do the ad showing
 */
public class AdShowHandler extends Handler {

    private static final int MSG_SHOW_AD = 1;

    private Context context;
    private AdClientNativeAd nativeAd;

    public AdShowHandler(Context context, AdClientNativeAd nativeAd) {

        // Binding to the main looper makes handleMessage run on the main thread whichever thread
        // calls scheduleShow.
        super(context.getMainLooper());

        this.nativeAd = nativeAd;
    }

    @Override
    public void handleMessage(Message msg) {

        switch(msg.what) {

            case MSG_SHOW_AD:

                // The constructor does not set this field, so it is null until scheduleShow runs
                // and again after cancel.
                if (context != null) {

                    nativeAd.onShowedMinimalTime(context);

                }

                break;

            default:
                break;

        }

    }

    /**
     * Cancel any scheduled/pending show ad callbacks
     */
    private void cancelPending() {
        if (hasMessages(MSG_SHOW_AD)) {
            removeMessages(MSG_SHOW_AD);
        }
    }

    /**
     * schedule ad show
     */
    public synchronized void scheduleShow(Context context, long delayInterval) {

        // cancel pending
        cancelPending();

        this.context = context;

        nativeAd.getShowTimer().start();

        sendMessageDelayed(obtainMessage(MSG_SHOW_AD), delayInterval);

    }

    /**
     * cancel ad show
     */
    public void cancel() {
        cancelPending();
        context = null;
    }

}
