// Stand-in for the Facebook Audience Network SDK (com.facebook.android:audience-network-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50, BANNER_HEIGHT_50, BANNER_HEIGHT_90, RECTANGLE_HEIGHT_250
}
