package com.nordenor.android.sdk.listeners;

import android.util.Log;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.millennialmedia.InlineAd;

/**
 * Forwards inline banner callbacks for one view to AbstractListener and logs each callback under
 * the "MMSDK" tag. Success and click each map to one report. A failure is reported with its status
 * wrapped in a fixed text. Resize, expand, collapse and leave-application callbacks are only
 * logged.
 */
public class ClientMillenialMediaInlineAdListener extends AbstractListener implements InlineAd.InlineListener {

    private static final String TAG = "MMSDK";

    private final AbstractAdClientView adClientView;

    public ClientMillenialMediaInlineAdListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.MILLENNIAL_MEDIA);
        this.adClientView = adClientView;
    }

    @Override
    public void onRequestSucceeded(InlineAd inlineAd) {
        Log.i(TAG, "Inline Ad loaded.");
        onReceivedAd(adClientView);
    }

    @Override
    public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
        Log.i(TAG, errorStatus.toString());
        // Example: a status whose toString is S yields the message "MillennialMedia: Error : [S]".
        onFailedToReceiveAd(adClientView, "MillennialMedia: Error : [" + errorStatus.toString() + "]");
    }

    @Override
    public void onClicked(InlineAd inlineAd) {
        Log.i(TAG, "Inline Ad clicked.");
        // Each click is logged and then forwarded as opening the ad screen.
        onShowAdScreen(adClientView);
    }

    @Override
    public void onResize(InlineAd inlineAd, int i, int i1) {
        Log.i(TAG, "Inline Ad starting resize.");
    }

    @Override
    public void onResized(InlineAd inlineAd, int i, int i1, boolean b) {
        Log.i(TAG, "Inline Ad resized.");
    }

    @Override
    public void onExpanded(InlineAd inlineAd) {
        Log.i(TAG, "Inline Ad expanded.");
    }

    @Override
    public void onCollapsed(InlineAd inlineAd) {
        Log.i(TAG, "Inline Ad collapsed.");
    }

    @Override
    public void onAdLeftApplication(InlineAd inlineAd) {
        Log.i(TAG, "Inline Ad left application.");
    }


}
