// Stand-in for the Smaato SOMA SDK (com.smaato.soma): only the members the app calls; it serves no ads and makes no network traffic.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;

/** A banner that never fills: each load reports an ERROR banner with NO_AD_AVAILABLE on the main thread. */
public class BannerView extends BaseView {
    private AdListenerInterface adListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void addAdListener(AdListenerInterface listener) {
        this.adListener = listener;
    }

    public void setBannerStateListener(BannerStateListener listener) {
    }

    public void asyncLoadNewBanner() {
        final AdListenerInterface listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onReceiveAd(new AdDownloaderInterface() {
                    }, new ReceivedBannerInterface() {
                        @Override
                        public BannerStatus getStatus() {
                            return BannerStatus.ERROR;
                        }

                        @Override
                        public ErrorCode getErrorCode() {
                            return ErrorCode.NO_AD_AVAILABLE;
                        }

                        @Override
                        public String getErrorMessage() {
                            return "No ad available";
                        }
                    });
                } catch (AdReceiveFailed ignored) {
                    // the listener gave up on the (empty) banner
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
