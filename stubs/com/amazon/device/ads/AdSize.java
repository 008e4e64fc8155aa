// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.amazon.device.ads;

public class AdSize {
    public static final AdSize SIZE_320x50 = new AdSize();
    public static final AdSize SIZE_300x250 = new AdSize();
    public static final AdSize SIZE_728x90 = new AdSize();
    public static final AdSize SIZE_AUTO = new AdSize();
}
