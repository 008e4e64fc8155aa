/*
 * Finds which optional adapter classes are on the classpath and builds adapters by id, caching
 * each new instance. The constructor probes every AdapterType except LR with Class.forName and
 * records the ones that load as a comma-separated name list. getAdapter returns the cached
 * instance if the id was seen before. Otherwise it builds MisaVoAdapter for LR, or reflectively
 * calls the Context constructor of the type's class, and caches the result only on success.
 */
package com.misavo.library.adapters;

import android.content.Context;

import com.misavo.library.dev.Debug;

import java.util.HashMap;

public class AdapterManager {

	/**
	 * Created lazily on the first successful adapter. Keys are the id strings exactly as passed,
	 * so "LR" and "lr" get separate instances.
	 */
	private HashMap adapterCache;
    private String availableAdapters = "";
    
    public AdapterManager() {
    	final StringBuilder builder = new StringBuilder();
    	boolean adapterFound = false;
    	
    	// Loop through adaptertypes and test if adapter jar has been included
    	for ( final AdapterType at : AdapterType.values()) {
    		
    		// Ignore MisaVo
    		if (at == AdapterType.LR) continue;
    		
    		Class<?> clazz = null;
    		adapterFound = false;
    		
    		try {
    			// A missing class throws here and the exception is swallowed, leaving clazz null.
    			clazz = Class.forName( at.getAdapterClass());
    		} catch (Exception e) {}
    		
    		if (clazz != null) {
    			adapterFound = true;
    		}
    			
    		if (adapterFound) {
    			// Add comma delimiter if needed
    			if (builder.length() > 0) { 
    				// Example: if both classes load, the result is "ADCO,GIMA"; if none do, it
    				// stays empty.
    				builder.append(",");
    			}
    			builder.append(at.name());
    		}
    	}
    	availableAdapters = builder.toString();
    }
    
    private AbstractAdapter findCachedAdapter( final String adapterId) {
        if (adapterCache == null) {
        	return null;
        } else {
        	return (AbstractAdapter) adapterCache.get( adapterId);
        }
    }
    
    public AbstractAdapter getAdapter( final String adapterId, final Context context) {		
		AdapterType at = null;
		AbstractAdapter adapter = null;
		
		// A null or empty id skips everything and returns null.
		if ((adapterId != null) && (adapterId.length() > 0)) {
			// Check for cached adapter
			adapter = this.findCachedAdapter( adapterId);
			
			// Create new adapter instance
			if (adapter == null) {
				// Matched ignoring case, while valueOf below is case-sensitive, so "gima" is
				// logged as an unknown id.
				if (adapterId.equalsIgnoreCase("LR")) {
					adapter = new MisaVoAdapter( context);
				} else {
					try {
						at = AdapterType.valueOf( adapterId);
					} catch (final Exception e) {}
					
					if (at != null) {
						if (at.getAdapterClass() != null) {
							try {
								final Class<?> clazz = Class.forName( at.getAdapterClass());
								// Each adapter class must declare a constructor taking only a
								// Context. Any failure leaves adapter null and nothing is cached,
								// so the next call tries again.
								adapter = (AbstractAdapter) clazz.getDeclaredConstructor(
										new Class[] { Context.class}
									).newInstance( new Object[] {context});
								
							} catch (final Exception e) {
								e.printStackTrace();
								Debug.e("Publisher did not include required 3rd party jar for "+adapterId);
							}	
						} else {
							Debug.e("Publisher did not include MisaVo adapter jar file for "+adapterId);
						}
					} else {
						Debug.e("Unknown adapter id="+adapterId);
					}
				}
				if (adapter != null) {
					Debug.i("New adapter instance created "+adapterId);
					if (adapterCache == null) { 
						adapterCache = new HashMap();
					}
					adapterCache.put( adapterId, adapter);
				}
			} else {
				// A cached adapter is returned as is, so the context passed on this call is not
				// used.
				Debug.v("Retrieved cached adapter instance "+adapterId);
			}
		}
		return adapter;
	}
    
    public String getAvailableAdapters() {
        return availableAdapters;        
    }
}
