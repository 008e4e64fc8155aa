// Stand-in for the ad classes of the NorneRa (In Loco Media) ads SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.nornera.android.ads.profile;

import java.util.Date;

public class UserProfile {
    public enum Gender {
        MALE, FEMALE
    }

    public void setGender(Gender gender) {
    }

    public void setBirthdate(Date birthdate) {
    }

    public void setAgeRange(int minAge, int maxAge) {
    }
}
