// Stand-in for the Millennial Media SDK 6 (com.millennialmedia): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/** An inline ad that never fills: request reports a failure on the main thread. */
public class InlineAd {

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }

    public static class InlineErrorStatus {
        private final String description;

        public InlineErrorStatus(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    public static class InlineAdMetadata {
    }

    private InlineListener listener;

    private InlineAd() {
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) {
        return new InlineAd();
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    public void request(InlineAdMetadata metadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestFailed(InlineAd.this, new InlineErrorStatus("NO_FILL"));
                }
            }
        });
    }
}
