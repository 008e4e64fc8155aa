// Stand-in for the Massive Impact SDK: only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.massiveimpact.listener;

import massiveimpact.android.sdk.AdResponse;

public interface IMiAdViewListener {
    void OnAdLoad(AdResponse adResponse);

    void OnAdLoadFailed(AdResponse adResponse);

    void OnAdDownloaded(AdResponse adResponse);

    void onAdClicked(AdResponse adResponse);
}
