// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): only the members the app calls; it serves no ads and makes no network traffic.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

/** Never fills: each load reports AdRequestError.NO_FILL on the main thread. */
public class NativeAdLoader {

    public interface OnLoadListener {
        void onAdFailedToLoad(AdRequestError error);

        void onAppInstallAdLoaded(NativeAppInstallAd ad);

        void onContentAdLoaded(NativeContentAd ad);
    }

    private OnLoadListener listener;

    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        final OnLoadListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onAdFailedToLoad(AdRequestError.NO_FILL);
                }
            });
        }
    }
}
