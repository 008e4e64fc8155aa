/*
 * Gives subclasses SDK settings fetched lazily: the first getConfig call reads them from the
 * manager and later calls reuse the cached object.
 */
package io.presage.receivers;

import android.content.BroadcastReceiver;

import unnamed.AdSdkManager;
import unnamed.SdkSettings;

public abstract class AbstractReceiver extends BroadcastReceiver {
    private SdkSettings config;

    public final SdkSettings getConfig() {
        if (config == null) {
            config = AdSdkManager.getInstance().getSettings();
        }
        return config;
    }
}
