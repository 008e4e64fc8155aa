// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mopub.common;

public final class MoPubReward {
    private MoPubReward() {
    }
}
