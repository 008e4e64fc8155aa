// Stand-in for the BrightRoll SDK (com.brightroll.androidsdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.brightroll.androidsdk;

import android.app.Activity;

public interface AdDelegate {
    void adFetched(Ad ad);

    void adFetchFailed(Ad ad);

    void adDismissed(Ad ad);

    Activity getAdActivity();

    void adDidImpression();

    void adDidFirstQuartile();

    void adDidMidpoint();

    void adDidThirdQuartile();

    void adDidClick();

    void adDidCompletion();
}
