// Stand-in for the MisaVo video ad library (com.misavo.library): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.misavo.library;

import android.content.Context;
import android.widget.FrameLayout;

import com.misavo.library.events.VPAIDAdErrorEvent;
import com.misavo.library.events.VPAIDEventListener;

/** A video ad view that never fills: initAd reports an AdError event on the main thread. */
public class AdView extends FrameLayout {
    private VPAIDEventListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setEventListener(VPAIDEventListener listener) {
        this.listener = listener;
    }

    public void initAd(String publisherId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(new VPAIDAdErrorEvent(303, "No ad"));
                }
            }
        });
    }

    public void startAd() {
    }

    public void stopAd() {
    }
}
