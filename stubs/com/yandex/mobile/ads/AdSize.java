// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): only the members the app calls; it serves no ads and makes no network traffic.
package com.yandex.mobile.ads;

public final class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize();
    public static final AdSize BANNER_300x250 = new AdSize();
    public static final AdSize BANNER_728x90 = new AdSize();

    private AdSize() {
    }
}
