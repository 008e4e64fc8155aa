// Stand-in for the ad classes of the NorneRa (In Loco Media) ads SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.nornera.android.ads;

public enum AdType {
    DISPLAY_BANNER_SMALL, DISPLAY_BANNER_MEDIUM_RECTANGLE, DISPLAY_BANNER_FULL_IAB, DISPLAY_BANNER_TABLET
}
