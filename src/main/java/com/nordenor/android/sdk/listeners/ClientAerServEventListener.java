/*
 * Routes AerServ banner events for one activity, ad view and banner through AbstractListener,
 * always on the activity's UI thread. Preload readiness only starts playback. The ad counts as
 * received, made visible and counted, only on the impression event. Clicks and failures map to the
 * shared click and next-network handling; other events are ignored.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;

import java.util.List;

/**
 * AerServ banner events. The SDK calls back off the main thread, so events go to the ad view on
 * the activity's UI thread; a loaded banner starts playing.
 */
public class ClientAerServEventListener extends AbstractListener implements AerServEventListener {

    private final Activity activity;
    private final AbstractAdClientView adClientView;
    private final AerServBanner banner;

    public ClientAerServEventListener(final Activity activity, final AbstractAdClientView adClientView, final AerServBanner banner) {
        super(AdNetwork.AER_SERV);
        this.activity = activity;
        this.adClientView = adClientView;
        this.banner = banner;
    }

    @Override
    public void onAerServEvent(final AerServEvent event, final List<Object> args) {
        // runOnUiThread runs the block at once when already on the UI thread, else posts it; event
        // and args are final so the block can read them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case PRELOAD_READY:
                        // Nothing is reported to the view here; the received report waits for
                        // AD_IMPRESSION.
                        banner.play();
                        break;
                    case AD_IMPRESSION:
                        onReceivedAd(adClientView);
                        break;
                    case AD_CLICKED:
                        onShowAdScreen(adClientView);
                        break;
                    case AD_FAILED:
                        // The first argument, if any, becomes the failure message; with no args
                        // the default failure text from AbstractListener is used.
                        onFailedToReceiveAd(adClientView, args == null || args.isEmpty() ? null : String.valueOf(args.get(0)));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
