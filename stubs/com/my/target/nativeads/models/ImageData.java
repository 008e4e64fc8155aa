// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.my.target.nativeads.models;

public class ImageData {
    public String getUrl() {
        return null;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }
}
