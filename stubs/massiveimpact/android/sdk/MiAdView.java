// Stand-in for the Massive Impact SDK: only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package massiveimpact.android.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.massiveimpact.listener.IMiAdViewListener;

/** A banner that never fills: loadAd reports a failed load on the main thread. */
public class MiAdView extends FrameLayout {
    private IMiAdViewListener listener;

    public MiAdView(Context context, String appId) {
        super(context);
    }

    public void setListener(IMiAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnAdLoadFailed(new AdResponse());
                }
            }
        });
    }
}
