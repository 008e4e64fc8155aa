/*
 * Forwards ACTION_NOTIFY_SDK broadcasts to the SDK manager together with the presage key from
 * their extras; all other actions are ignored.
 */
package io.presage.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AdSdkManager;

public class SDKReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("io.presage.receivers.ACTION_NOTIFY_SDK".equals(action)){
            Bundle extras = intent.getExtras();
            // An intent without extras passes a null key instead of throwing.
            String presageKey = extras != null ? extras.getString("io.presage.receivers.EXTRA_PRESAGE_KEY") : null;
            AdSdkManager.getInstance().notifySdk(presageKey);
        }
    }
}
