// Stand-in for the mOcean/Mojiva MAST SDK 2.x (com.MASTAdView): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.MASTAdView;

public class MASTAdDelegate {

    public interface AdActivityEventHandler {
        void onAdAttachedToActivity(MASTAdView adView);

        void onAdDetachedFromActivity(MASTAdView adView);

        boolean onAdClicked(MASTAdView adView, String url);

        void onAdExpanded(MASTAdView adView, int width, int height);

        void onAdResized(MASTAdView adView, int width, int height);

        void onAdCollapsed(MASTAdView adView);
    }

    public interface AdDownloadEventHandler {
        void onDownloadBegin(MASTAdView adView);

        void onDownloadEnd(MASTAdView adView);

        void onAdViewable(MASTAdView adView);

        void onDownloadError(MASTAdView adView, String error);
    }

    private AdActivityEventHandler adActivityEventHandler;
    private AdDownloadEventHandler adDownloadHandler;

    public void setAdActivityEventHandler(AdActivityEventHandler handler) {
        adActivityEventHandler = handler;
    }

    public void setAdDownloadHandler(AdDownloadEventHandler handler) {
        adDownloadHandler = handler;
    }

    AdDownloadEventHandler getAdDownloadHandler() {
        return adDownloadHandler;
    }
}
