// Stand-in for the Mobvista SDK (com.mobvista.msdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Loading never fills: onAdLoadError is reported on the main thread. */
public class MvNativeHandler {
    private NativeListener.NativeAdListener listener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final NativeListener.NativeAdListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onAdLoadError("no fill");
                }
            });
        }
    }

    public void registerView(View view, List<View> clickableViews, Campaign campaign) {
    }

    public void release() {
        listener = null;
    }
}
