// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): only the members the app calls; it serves no ads and makes no network traffic.
package com.yandex.mobile.ads.nativeads;

public final class NativeAdLoaderConfiguration {
    private NativeAdLoaderConfiguration() {
    }

    public static final class Builder {
        public Builder(String blockId, boolean shouldLoadImagesAutomatically) {
        }

        public Builder setImageSizes(String... imageSizes) {
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration();
        }
    }
}
