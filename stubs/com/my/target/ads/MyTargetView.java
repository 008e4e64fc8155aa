// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/** A banner that never fills: each load reports onNoAd on the main thread. */
public class MyTargetView extends RelativeLayout {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView myTargetView);

        void onNoAd(String reason, MyTargetView myTargetView);

        void onClick(MyTargetView myTargetView);
    }

    private final CustomParams customParams = new CustomParams();
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void init(int slotId, boolean trackingEnvironmentEnabled) {
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        final MyTargetViewListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onNoAd("No ad", MyTargetView.this);
                }
            });
        }
    }

    public void start() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}
