// Stand-in for the Smaato SOMA SDK (com.smaato.soma): only the members the app calls; it serves no ads and makes no network traffic.
package com.smaato.soma;

public class AdSettings {
    public void setAdDimension(AdDimension adDimension) {
    }

    public void setBannerHeight(int height) {
    }

    public void setBannerWidth(int width) {
    }

    public void setPublisherId(long publisherId) {
    }

    public void setAdspaceId(long adspaceId) {
    }

    public void setAdType(AdType adType) {
    }
}
