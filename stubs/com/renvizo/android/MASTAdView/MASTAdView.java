// Stand-in for the MAST-based ad view core the RenviZo SDK builds on (com.renvizo.android.MASTAdView): only the members the in-tree RenviZo views call; it serves no ads and makes no network traffic.
package com.renvizo.android.MASTAdView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view base of the RenviZo ad views: update() asks the subclass for an ad through requestAd;
 * the request callbacks are the protected on* methods.
 */
public class MASTAdView extends WebView {
    private int site;
    private int zone;
    private int updateTime;
    private Integer showCloseButtonTime;

    public MASTAdView(Context context, boolean interstitial, String adType) {
        super(context);
    }

    public MASTAdView(Context context, AttributeSet attrs, boolean interstitial, String adType) {
        super(context, attrs);
    }

    public MASTAdView(Context context, boolean clearTopOnDetach, MASTAdViewCore core, boolean interstitial, String adType) {
        super(context);
    }

    public void setSite(int site) {
        this.site = site;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public void setShowCloseButtonTime(Integer showCloseButtonTime) {
        this.showCloseButtonTime = showCloseButtonTime;
    }

    /** Requests an ad now. */
    public void update() {
        requestAd();
    }

    public void requestAd() {
    }

    /** The loader found no ad. */
    public void handleNoAd() {
        onRequestNoAd();
    }

    protected void onRequestCompleted() {
    }

    protected void onRequestNoAd() {
    }

    protected void onRequestFailed() {
    }

    protected void onAdShown() {
    }

    protected void onAdClicked() {
    }

    public void pauseView() {
        super.onPause();
    }

    public void resumeView() {
        super.onResume();
    }
}
