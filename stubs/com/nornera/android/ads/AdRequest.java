// Stand-in for the ad classes of the NorneRa (In Loco Media) ads SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.nornera.android.ads;

import com.nornera.android.ads.profile.UserProfile;

import java.util.Locale;

public class AdRequest {
    public void setAdUnitId(String adUnitId) {
    }

    public void setUserProfile(UserProfile userProfile) {
    }

    public void setLocale(Locale locale) {
    }

    public void setTaggedForChildren(boolean taggedForChildren) {
    }
}
