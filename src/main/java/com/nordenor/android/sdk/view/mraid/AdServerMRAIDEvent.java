/*
 * MRAID events the SDK can fire into the ad page, each paired with the name its JavaScript uses.
 */
package com.nordenor.android.sdk.view.mraid;

public enum AdServerMRAIDEvent {

	READY("ready"),
	ERROR("error");
	
	private String jsNotation;

	private AdServerMRAIDEvent(String jsNotation) {
		this.jsNotation = jsNotation;
	}

	public final String getJsNotation() {
		return jsNotation;
	}


}
