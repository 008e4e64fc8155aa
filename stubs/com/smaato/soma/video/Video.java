// Stand-in for the Smaato SOMA SDK (com.smaato.soma): only the members the app calls; it serves no ads and makes no network traffic.
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.internal.requests.settings.UserSettings;

/** A video that never fills: each load reports onFailedToLoadAd on the main thread. */
public class Video {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private VASTAdListener listener;

    public Video(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setVastAdListener(VASTAdListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        final VASTAdListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onFailedToLoadAd();
                }
            });
        }
    }

    public void show() {
    }
}
