/*
 * Lists the MRAID view states with fixed integer codes from 1 to 4.
 */
package com.nordenor.android.sdk.view.mraid;

public enum AdServerMRAIDViewState {

	LOADING(1), DEFAULT(2), EXPANDED(3), HIDDEN(4);
	
	private int stateCode;

	private AdServerMRAIDViewState(int stateCode) {
		this.stateCode = stateCode;
	}

	public final int getStateCode() {
		return stateCode;
	}
	
	/**
	 * Scans all four states for a matching code; 0 or any code outside 1 to 4 gives null, so
	 * callers must handle that.
	 */
	public static AdServerMRAIDViewState getStateByCode(int stateCode) {
		for (AdServerMRAIDViewState state : AdServerMRAIDViewState.values()) {
			if (state.getStateCode() == stateCode) {
				return state;
			}
		}
		return null;
	}
	
}
