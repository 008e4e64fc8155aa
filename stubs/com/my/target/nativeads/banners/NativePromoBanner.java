// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.my.target.nativeads.banners;

import com.my.target.nativeads.models.ImageData;

public class NativePromoBanner {
    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getAgeRestrictions() {
        return null;
    }

    public String getDisclaimer() {
        return null;
    }

    public String getAdvertisingLabel() {
        return null;
    }

    public ImageData getIcon() {
        return null;
    }

    public ImageData getImage() {
        return null;
    }

    public String getCtaText() {
        return null;
    }

    public String getNavigationType() {
        return null;
    }

    public float getRating() {
        return 0;
    }

    public int getVotes() {
        return 0;
    }

    public String getCategory() {
        return null;
    }

    public String getSubcategory() {
        return null;
    }

    public String getDomain() {
        return null;
    }
}
