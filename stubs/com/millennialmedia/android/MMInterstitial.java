// Stand-in for the Millennial Media SDK 5 (com.millennialmedia.android): only the members the ad listeners call; plain stand-in: it serves no ads and makes no network traffic.
package com.millennialmedia.android;

public class MMInterstitial implements MMAd {
    public boolean isAdAvailable() {
        return false;
    }
}
