package com.nordenor.android.sdk.listeners;

import android.app.Activity;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.brightroll.androidsdk.Ad;
import com.brightroll.androidsdk.AdDelegate;
import com.brightroll.androidsdk.AsyncHttpRequest;

import java.lang.reflect.Field;

/**
 * Bridges a video ad SDK delegate to AbstractListener for one view, and supplies the activity the
 * SDK asks for through getAdActivity. A fetch marks the ad loaded, an impression counts as
 * received, and a click opens the ad screen. On a failed fetch the loaded flag is cleared first.
 * The failure is then reported with the raw HTTP response text read out of the Ad by reflection.
 */
public class ClientBrightRollListener extends AbstractListener implements AdDelegate {

    private final Activity activity;
    private final AbstractAdClientView adClientView;

    public ClientBrightRollListener(final Activity activity, final AbstractAdClientView adClientView) {
        super(AdNetwork.BRIGHT_ROLL);
        this.activity = activity;
        this.adClientView = adClientView;
    }

    @Override
    public void adFetched(Ad ad) {
        onLoadedAd(adClientView, true);
    }

    @Override
    public void adFetchFailed(Ad ad) {
        onLoadedAd(adClientView, false);
        // The message is null whenever the reflective read below fails.
        onFailedToReceiveAd(adClientView, getResponseContent(ad));
    }

    @Override
    public void adDismissed(Ad ad) {
    }

    @Override
    public Activity getAdActivity() {
        return activity;
    }

    @Override
    public void adDidImpression() {
        // Success is reported at impression time, not when the ad is fetched.
        onReceivedAd(adClientView);
    }

    @Override
    public void adDidFirstQuartile() {
    }

    @Override
    public void adDidMidpoint() {
    }

    @Override
    public void adDidThirdQuartile() {
    }

    @Override
    public void adDidClick() {
        onShowAdScreen(adClientView);
    }

    @Override
    public void adDidCompletion() {
    }

    /**
     * Reads the Ad's private "request" field by reflection and returns that request's response
     * body, or null.
     */
    private static String getResponseContent(final Ad ad) {
        String responseContent = null;
        // Any exception inside the try, such as a missing field, a null request or a failed cast,
        // is swallowed and null is returned.
        try {
            final Field requestField = ad.getClass().getDeclaredField("request");
            requestField.setAccessible(true);
            AsyncHttpRequest request = (AsyncHttpRequest) requestField.get(ad);
            responseContent = request.getResponseContent();
        } catch (Exception e) {
        }
        return responseContent;
    }
}
