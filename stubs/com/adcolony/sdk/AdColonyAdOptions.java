// Stand-in for the AdColony SDK (com.adcolony:sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    public AdColonyAdOptions setUserMetadata(AdColonyUserMetadata metadata) {
        return this;
    }
}
