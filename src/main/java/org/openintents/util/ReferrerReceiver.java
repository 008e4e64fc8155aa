package org.openintents.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Receives the store's INSTALL_REFERRER broadcast and keeps the referrer in the default
 * preferences; init loads the kept value at start.
 */
public class ReferrerReceiver extends BroadcastReceiver {
	private static final String KEY_REFERRER = "referrer";

	private static String referrer;

	public static void init(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		referrer = prefs.getString(KEY_REFERRER, null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String value = intent.getStringExtra(KEY_REFERRER);
		if (value != null) {
			referrer = value;
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_REFERRER, value).commit();
		}
	}
}
