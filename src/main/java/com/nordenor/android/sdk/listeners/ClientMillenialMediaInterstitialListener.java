package com.nordenor.android.sdk.listeners;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.millennialmedia.InterstitialAd;

/**
 * Handles interstitial callbacks for one view. Each callback that reports to AbstractListener is
 * moved onto the main thread through runOnUiThread first. Loading sets the ready flag from the
 * ad's isReady, and a load failure clears it and reports the error. Showing reports the ad
 * received, a show failure or expiry reports a failure, and a click opens the ad screen. Close and
 * leave-application callbacks are only logged.
 */
public class ClientMillenialMediaInterstitialListener extends AbstractListener implements InterstitialAd.InterstitialListener {

    /**
     * Static handler bound to the main looper, created when the class loads and shared by every
     * instance.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String TAG = "MMSDK";

    private final AbstractAdClientView adClientView;

    public ClientMillenialMediaInterstitialListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.MILLENNIAL_MEDIA);
        this.adClientView = adClientView;
    }

    /**
     * Runs inline when already on the main thread, so the report happens before this returns. On
     * any other thread the runnable is posted and runs later, so the caller returns first.
     */
    public static void runOnUiThread(final Runnable runner) {
        if (isUiThread()) {
            runner.run();
        } else {
            mainHandler.post(runner);
        }
    }

    /**
     * Compares the calling thread's looper with the main one; a thread without a looper gets null
     * here and so false.
     */
    public static boolean isUiThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    @Override
    public void onLoaded(final InterstitialAd interstitialAd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ready follows isReady() as read on the main thread when the task runs, not when
                // the callback arrived.
                onLoadedAd(adClientView, interstitialAd.isReady());
                Log.i(TAG, "Interstitial Ad loaded.");
            }
        });
    }

    @Override
    public void onLoadFailed(InterstitialAd interstitialAd, final InterstitialAd.InterstitialErrorStatus errorStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ready is cleared before the failure is reported, with the same "MillennialMedia:
                // Error : [status]" form as the inline listener.
                onLoadedAd(adClientView, false);
                onFailedToReceiveAd(adClientView, "MillennialMedia: Error : [" + errorStatus.toString() + "]");
                Log.i(TAG, "Interstitial Ad load failed.");
            }
        });
    }

    @Override
    public void onShown(InterstitialAd interstitialAd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success is reported at display time, not when the ad loads.
                onReceivedAd(adClientView);
                Log.i(TAG, "Interstitial Ad shown.");
            }
        });
    }

    @Override
    public void onShowFailed(InterstitialAd interstitialAd, final InterstitialAd.InterstitialErrorStatus errorStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A show failure reports an error but leaves the ready flag as it was.
                onFailedToReceiveAd(adClientView,  "MillennialMedia: Error : [" + errorStatus.toString() + "]");
                Log.i(TAG, "Interstitial Ad show failed.");
            }
        });
    }

    @Override
    public void onClosed(InterstitialAd interstitialAd) {
        Log.i(TAG, "Interstitial Ad closed.");
    }

    @Override
    public void onClicked(InterstitialAd interstitialAd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onShowAdScreen(adClientView);
                Log.i(TAG, "Interstitial Ad clicked.");
            }
        });
    }

    @Override
    public void onAdLeftApplication(InterstitialAd interstitialAd) {
        Log.i(TAG, "Interstitial Ad left application.");
    }

    @Override
    public void onExpired(InterstitialAd interstitialAd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Expiry reports a failure with a fixed message and leaves the ready flag
                // untouched.
                onFailedToReceiveAd(adClientView, "MillennialMedia: InterstitialAd has expired and needs to be reloaded");
                Log.i(TAG, "Interstitial Ad expired.");
            }
        });
    }

}
