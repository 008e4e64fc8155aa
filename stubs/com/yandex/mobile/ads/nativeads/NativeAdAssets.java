// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): only the members the app calls; it serves no ads and makes no network traffic.
package com.yandex.mobile.ads.nativeads;

public interface NativeAdAssets {
    NativeAdImage getImage();

    NativeAdImage getIcon();

    NativeAdImage getFavicon();

    String getTitle();

    String getBody();

    String getCallToAction();

    String getSponsored();

    String getAge();

    String getWarning();
}
