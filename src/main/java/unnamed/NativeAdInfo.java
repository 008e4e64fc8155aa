/*
 * Holds one parsed ad; NativeAdParser fills the package-private fields directly and callers read
 * them through the getters.
 */
package unnamed;

import java.util.List;

public class NativeAdInfo {

    /**
     * Set from the response's response_id and exposed only through toString.
     */
    String responseId;
    String adUnitId;
    String title;
    String description;
    String callToAction;
    String iconUrl;
    String bannerUrl;
    double starRating;
    String storeUrl;
    String clickUrl;
    /**
     * NativeAdParser stores exactly one URL here, taken from the ad's tracking_urls.
     */
    List<String> impressionUrls;


    public String getAdUnitId() { return adUnitId; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getCallToAction() { return callToAction; }
    public String getIconUrl() { return iconUrl; }
    public String getBannerUrl() { return bannerUrl; }
    public double getStarRating() { return starRating; }
    public String getStoreUrl() { return storeUrl; }
    public String getClickUrl() { return clickUrl; }
    public List<String> getImpressionUrls() { return impressionUrls; }


    @Override
    public String toString() {
        // Prints only the response id, ad unit id and title, leaving out the texts and URLs.
        return "NativeAdInfo{" +
                "responseId='" + responseId + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

}
