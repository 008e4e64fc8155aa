// Stand-in for the Vungle publisher SDK (com.vungle.publisher): only the members the app calls; it serves no ads and makes no network traffic.
package com.vungle.publisher;

/** The listener type of the older Vungle SDK. */
public interface EventListener {
    void onAdEnd(boolean wasSuccessfulView);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
