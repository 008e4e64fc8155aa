// Stand-in for the Tapjoy SDK (com.tapjoy): only the members the app calls; it serves no ads and makes no network traffic.
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
