// Stand-in for the Millennial Media SDK 5 (com.millennialmedia.android): only the members the ad listeners call; plain stand-in: it serves no ads and makes no network traffic.
package com.millennialmedia.android;

public interface RequestListener {
    void MMAdOverlayLaunched(MMAd ad);

    void MMAdOverlayClosed(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException e);

    void onSingleTap(MMAd ad);
}
