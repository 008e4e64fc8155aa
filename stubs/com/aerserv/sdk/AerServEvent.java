// Stand-in for the AerServ SDK (com.aerserv.sdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY, AD_LOADED, AD_FAILED, AD_IMPRESSION, AD_CLICKED, AD_DISMISSED, AD_COMPLETED
}
