// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.ads.CustomParams;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

/** A native ad that never fills: each load reports onNoAd on the main thread. */
public class NativeAd {

    public interface NativeAdListener {
        void onLoad(NativeAd nativeAd);

        void onNoAd(String reason, NativeAd nativeAd);

        void onClick(NativeAd nativeAd);

        void onShow(NativeAd nativeAd);

        void onVideoPlay(NativeAd nativeAd);

        void onVideoPause(NativeAd nativeAd);

        void onVideoComplete(NativeAd nativeAd);
    }

    private final CustomParams customParams = new CustomParams();
    private NativeAdListener listener;

    public NativeAd(int slotId, Context context) {
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setAutoLoadImages(boolean autoLoadImages) {
    }

    public void setAutoLoadVideo(boolean autoLoadVideo) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final NativeAdListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onNoAd("No ad", NativeAd.this);
                }
            });
        }
    }

    public NativePromoBanner getBanner() {
        return null;
    }

    public void registerView(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
