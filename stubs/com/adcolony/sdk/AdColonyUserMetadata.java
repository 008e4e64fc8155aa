// Stand-in for the AdColony SDK (com.adcolony:sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.adcolony.sdk;

import android.location.Location;

public class AdColonyUserMetadata {
    public AdColonyUserMetadata setUserLocation(Location location) {
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        return this;
    }

    public AdColonyUserMetadata addUserInterest(String interest) {
        return this;
    }

    public AdColonyUserMetadata setUserAge(int age) {
        return this;
    }
}
