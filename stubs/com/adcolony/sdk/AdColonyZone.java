// Stand-in for the AdColony SDK (com.adcolony:sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

}
