// Stand-in for the Appnext SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
