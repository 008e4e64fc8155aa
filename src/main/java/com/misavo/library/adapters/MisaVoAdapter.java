/*
 * Built-in adapter that plays an ad through a LinearRenderer shown as a full-size child view.
 * initAd leads straight to AdLoaded; startAd then creates or reuses the renderer, sets its
 * listener and starts it. The renderer reports back through one listener object: lifecycle events
 * become VPAID events, and time updates fill the four timing fields that the getters read.
 */
package com.misavo.library.adapters;

import android.content.Context;
import android.widget.RelativeLayout;

import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.view.LinearRenderer;
import com.misavo.library.view.RendererListener;

public class MisaVoAdapter extends AbstractAdapter {
	
	/**
	 * The four timing fields use -2 for unknown; startAd resets them and onTimeUpdate fills them.
	 */
	float duration;
	float remainingTime;
	boolean skippable;
	float skippableRemainingTime;
    LinearRenderer renderer;
    
    public MisaVoAdapter(Context context) {
        super( context);
    }

    public String getTAG() {
        return "LR";
    }

    protected void initialize() {
        Debug.d("Initializing MisaVo Adapter");
        // Dispatched synchronously from initAd, so listeners must be added before initAd to see
        // it.
        dispatchEvent(new VPAIDEvent("AdLoaded"));
    }

    public boolean supportsFeature(final AdapterFeature feature) {
        return ((feature == AdapterFeature.COUNTDOWN) || (feature == AdapterFeature.CLICK_BTN));
    }

    public boolean getAdSkippableState() {
        if (adData == null || renderer == null) {
            return false;
        } else {
            return skippable;
        }
    }

    public float getAdSkippableRemainingTime() {
        // Returns -2 until initAd and startAd have run, or while the stored value is negative;
        // getAdDuration below also treats 0 as unknown.
        if (adData == null || renderer == null || skippableRemainingTime < 0) {
            return -2;
        } else {
            return skippableRemainingTime;
        }
    }

    public float getAdDuration() {
        if (adData == null || renderer == null || duration <= 0) {
            return -2;
        } else {
            return duration;
        }
    }

    public float getAdRemainingTime() {
        if (adData == null || renderer == null || remainingTime < 0) {
            return -2;
        } else {
            return remainingTime;
        }
    }

    public void startAd() {
    	// Clearing the previous ad's timing means the getters return -2 until the first time
    	// update of this run.
    	duration = -2;
    	remainingTime = -2;
    	skippable = false;
    	skippableRemainingTime = -2;
    	
    	if (renderer == null) {
    		Debug.v("Creating Linear Renderer instance.");
    		renderer = new LinearRenderer( this.getContext());
    		renderer.setPublisherData( config);
    	}

		// Set on every start because destroy clears it.
		renderer.setListener( this.rendererListener);
    	
    	// Added only once, so repeated starts do not stack renderers in the layout.
    	if ( indexOfChild( renderer) == -1) {
    		Debug.v("Adding linear renderer to the view.");
    		this.addView( renderer, new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.FILL_PARENT,
    				RelativeLayout.LayoutParams.FILL_PARENT
    			));
    	}
    	
    	// Sent before the renderer starts, so listeners get AdStarted ahead of any renderer event.
    	this.dispatchEvent( new VPAIDEvent("AdStarted"));
    	
        renderer.start( adData);
    }

    public void resumeAd() {
        if (adData != null && renderer != null) {
            renderer.resume();
        }
    }

    public void pauseAd() {
        if (adData != null && renderer != null) {
            renderer.pause();
        }
    }

    public void skipAd() {
        // Skipping is honored only after a time update has marked the ad skippable; otherwise the
        // call does nothing.
        if (adData != null && renderer != null && skippable) {
    		Debug.v("Pub app has skipped the ad");
    		this.dispatchEvent( new VPAIDEvent("AdSkipped"));
            renderer.stop();
        }
    }

    public void stopAd() {
        if (adData != null && renderer != null) {
            renderer.stop();
        }
    }

    public void destroy() {
    	skippable = false;
    	if (renderer != null) {
    		// Detaching first stops any later renderer callbacks from turning into VPAID events.
    		renderer.setListener( null);
    		renderer.destroy();	
    	} 
    }
    
    
    // RENDERER EVENT LISTENERS
    private final RendererListener rendererListener = new RendererListener() {
		
    	@Override
    	public void onEvent( final String type, final Object data) {
    		// Types are compared by reference, so only the exact RendererListener constant strings
    		// match.
    		if (type == RendererListener.EVENT_ERROR) {
    			Debug.e("Dispatching VPAID AdError");
    			dispatchEvent( new VPAIDEvent("AdError"));
    			
    			
    		} else if (type == RendererListener.EVENT_STARTED) {
    			Debug.v("Ad Started.");
    			
    			
    		} else if (type == RendererListener.EVENT_PAUSED) {
    			Debug.v("Ad Paused");
    			dispatchEvent( new VPAIDEvent("AdPaused"));
    			
    		} else if (type == RendererListener.EVENT_RESUMED) {
    			Debug.v("Ad Resumed.");
    			dispatchEvent( new VPAIDEvent("AdResumed"));
    			
    		} else if (type == RendererListener.EVENT_COMPLETED) {
    			Debug.v("Ad Completed.");
    			dispatchEvent( new VPAIDEvent("AdStopped"));
    		}
    	}

		@Override
		public void onTimeUpdate( float dur, float rmn, boolean skip, float skipRmn) {
			// Fields are stored before the change events go out, so listeners that call the
			// getters in response see the new values.
			duration = dur;
			remainingTime = rmn;
			skippable = skip;
			skippableRemainingTime = skipRmn;
			
        	dispatchEvent( new VPAIDEvent( "AdDurationChange"));
        	dispatchEvent( new VPAIDEvent( "AdRemainingTimeChange"));
        	dispatchEvent( new VPAIDEvent( "AdSkippableStateChange"));
		}

		
	};
}
