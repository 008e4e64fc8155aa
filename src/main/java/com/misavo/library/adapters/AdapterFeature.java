package com.misavo.library.adapters;

// FEATURES AN ADAPTER MAY SUPPORT
public enum AdapterFeature { 
	/**
	 * Queried through AbstractAdapter.supportsFeature; each adapter declares its own support.
	 */
	COUNTDOWN, 
	CLICK_BTN;
}
