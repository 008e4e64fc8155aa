/*
 * Builds a map from each enabled location provider to its last known location, gated by the app's
 * location permissions. Without either permission the map is empty, and with only coarse access
 * the GPS provider is left out.
 */
package com.nordenor.android.sdk.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.nordenor.android.sdk.util.AdClientLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks at the device's location providers for ad targeting.
 */
public class LocationWatcher {

    private final Context context;

    public LocationWatcher(Context context) {
        this.context = context;
    }

    /**
     * The enabled providers the app may read, each with its last known location (null if none);
     * empty without a location permission.
     */
    public Map<String, Location> getLocationProviderMap() {
        Map<String, Location> providers = new HashMap<String, Location>();
        boolean fine = context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        // Fine permission implies coarse, so coarse is true whenever fine is, and the coarse check
        // is skipped then.
        boolean coarse = fine || context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !coarse) {
            return providers;
        }
        // getProviders(true) lists only providers that are currently enabled.
        for (String provider : manager.getProviders(true)) {
            // GPS needs fine location. With only coarse access it is skipped, e.g. enabled
            // providers network and gps yield just network.
            if (LocationManager.GPS_PROVIDER.equals(provider) && !fine) {
                continue;
            }
            try {
                // A null last location is still stored, so the key shows the provider is enabled;
                // a SecurityException leaves that provider out and is only logged.
                providers.put(provider, manager.getLastKnownLocation(provider));
            } catch (SecurityException e) {
                AdClientLog.w("AdClientSDK", "No access to location provider " + provider, e);
            }
        }
        return providers;
    }
}
