/*
 * Keeps a snapshot of the current keyboard's password config. While registered for
 * ACTION_INPUT_METHOD_CHANGED, it rebuilds the config on each broadcast and calls
 * onKeyboardChanged only when the new one differs by equals. register and unregister track a flag,
 * so repeated calls do nothing.
 */
package org.openintents.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.KeyboardPasswordConfig;

/**
 * Listens for changes of the default input method while registered and hands the config of the
 * new keyboard to onKeyboardChanged.
 */
public abstract class InputMethodReceiver extends BroadcastReceiver {

	private final Context context;
	private KeyboardPasswordConfig keyboardConfig;
	private boolean registered;

	public InputMethodReceiver(Context context) {
		this.context = context;
		// The first snapshot is taken at construction, so a broadcast that leaves the same
		// keyboard in place fires nothing.
		keyboardConfig = new KeyboardPasswordConfig(context);
	}

	public void register() {
		// The flag prevents a double registration and keeps unregisterReceiver from being called
		// on a receiver that was never registered, which throws IllegalArgumentException.
		if (!registered) {
			context.registerReceiver(this, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
			registered = true;
		}
	}

	public void unregister() {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	public KeyboardPasswordConfig getKeyboardConfig() {
		return keyboardConfig;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyboardPasswordConfig config = new KeyboardPasswordConfig(context);
		if (!config.equals(keyboardConfig)) {
			keyboardConfig = config;
			onKeyboardChanged(config);
		}
	}

	public abstract void onKeyboardChanged(KeyboardPasswordConfig keyboard);
}
