package unnamed;

/**
 * Kind of the banner in a response chain entry ("BANNER_TYPE"): a creative served by the ad
 * server itself, or an ad of a network (AD_NETWORK) or network API (AD_API_NETWORK).
 */
public enum BannerType {
    IMAGE,
    TEXT,
    HTML,
    RICH_MEDIA,
    NATIVE,
    AD_NETWORK,
    AD_API_NETWORK
}
