// Stand-in for the adtech mobile SDK (Advertising.com, com.adtech.mobilesdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.adtech.mobilesdk.view;

public interface AdtechBannerViewCallback {
    void onAdSuccess();

    void onAdFailure();

    void onAdDefault();

    void onAdLeave();
}
