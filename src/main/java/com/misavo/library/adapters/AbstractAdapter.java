/*
 * Base view for ad adapters. Subclasses supply the timing getters, the playback commands and an
 * initialize hook, while this class stores the ad data and config and owns event handling. initAd
 * must come first, because it sets the fields that the protected helpers read and then calls
 * initialize. Listener registration and dispatch all go through one EventDispatcher per adapter.
 */
package com.misavo.library.adapters;

import android.content.Context;
import android.widget.RelativeLayout;

import com.misavo.library.config.AdConfig2;
import com.misavo.library.dto.AdData;
import com.misavo.library.events.EventDispatcher;
import com.misavo.library.events.EventSource;
import com.misavo.library.events.VPAIDAdErrorEvent;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

public abstract class AbstractAdapter extends RelativeLayout implements EventSource {

	// COMMON MEMBERS
	private final EventDispatcher eventSupport = new EventDispatcher(this);
	protected AdConfig2 config;
	protected AdData adData;

	public AbstractAdapter(Context context) {
		super( context);
	}
	
	// GETTERS (COMMON)
	public abstract String getTAG();

	public abstract boolean supportsFeature( AdapterFeature feature);	

	public abstract boolean getAdSkippableState();
	
	public abstract float getAdSkippableRemainingTime();
	
	public abstract float getAdDuration();
	
	public abstract float getAdRemainingTime();

	
	// METHODS
    protected abstract void initialize();

	/**
	 * Wraps the code and message in a VPAIDAdErrorEvent and sends it through the same dispatcher
	 * as every other event.
	 */
	protected final void dispatchErrorEvent( final int errorCode, final String message) {
        this.eventSupport.dispatchEvent(new VPAIDAdErrorEvent( errorCode, message));
    }
	
	/**
	 * Relies on initAd having run: before that, adData is null and this throws
	 * NullPointerException. A null parameter map yields null for every key.
	 */
	protected final String getThirdPartyParameter( final String key) {
		if (adData.thirdPartyParameters == null) {
			return null;
		} else {
			return (String) adData.thirdPartyParameters.get( key);
		}
	}
	
	/**
	 * Like the start timeout getter below, this reads the config set by initAd and throws
	 * NullPointerException if called before it.
	 */
	protected final int getTimeoutInit() { 	
		return this.config.timeoutInit;
	}
	
	protected final int getTimeoutStart() {
		return this.config.timeoutStart;
	}
	
	// COMMAND METHODS
	public abstract void startAd();
	
	public abstract void resumeAd();
	
	public abstract void pauseAd();
	
	public abstract void skipAd();
	
	public abstract void stopAd();
	
	// INIT COMMAND
	public final void initAd( final AdData data, final AdConfig2 config) {	
		// Both fields are set before initialize so that the subclass hook can already read them.
		this.config = config;
		this.adData = data;		
		this.initialize();
	}
	
	// DESTROY COMMAND
	public abstract void destroy();
	
	// VPAID EVENT MANAGER METHODS
	public final void addEventListener( final String type, final VPAIDEventListener listener) {
		this.eventSupport.addEventListener( type, listener);
	}
	
	public final boolean hasEventListener( final String type, final VPAIDEventListener listener) {
		return this.eventSupport.hasEventListener(type, listener);
	}
	
	public final void removeEventListener( final String type, final VPAIDEventListener listener) {
		this.eventSupport.removeEventListener(type, listener);
	}
	
	public final void dispatchEvent( final VPAIDEvent evt) {
		this.eventSupport.dispatchEvent( evt);
	}
}
