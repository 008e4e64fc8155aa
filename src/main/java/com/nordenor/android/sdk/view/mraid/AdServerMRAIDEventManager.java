/*
 * Fires MRAID events into the ad page by building one line of JavaScript and passing it, with the
 * view, to Util.evalJsCode.
 */
package com.nordenor.android.sdk.view.mraid;

import android.util.Log;

import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.AdClientView;

public class AdServerMRAIDEventManager {

	private static final String FIRE_EVENT_TEMPALTE = "mraid.fireEvent('%s');";
	private static final String FIRE_ERROR_TEMPALTE = "mraid.fireError('%s');";

	private AdClientView view;

	public AdServerMRAIDEventManager(AdClientView view) {
		this.view = view;
	}

	public void fireJSEvent(AdServerMRAIDEvent event) {
		Log.d("AdClientSDK", "Firing event: " + event.getJsNotation());
		// ERROR goes through mraid.fireError and every other constant, here READY, through
		// mraid.fireEvent. The name is placed unescaped inside single quotes.
		switch (event) {
			case ERROR:
				Util.evalJsCode(String.format(FIRE_ERROR_TEMPALTE, event.getJsNotation()), view);
				break;
			default:
				Util.evalJsCode(String.format(FIRE_EVENT_TEMPALTE, event.getJsNotation()), view);
				break;
		}
	}

}
