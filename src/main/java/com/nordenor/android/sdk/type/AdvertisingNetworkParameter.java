/*
 * Keys that name per-network settings, each holding a text value.
 */
package com.nordenor.android.sdk.type;

/**
 * The Advertising Networks Parameters.
 */
public enum AdvertisingNetworkParameter {
    NETWORK_ID("NETWORK_ID"),
    SUBNETWORK_ID("SUBNETWORK_ID"),
    SERVE_DOMAIN("SERVE_DOMAIN"),
    PUBLISHER_ID("PUBLISHER_ID"),
    APPLICATION_ID("APPLICATION_ID"),
    ADSPASE_ID("ADSPASE_ID"),
    PLACEMENT_ID("PLACEMENT_ID"),
    SITE_ID("SITE_ID"),
    ZONE_ID("ZONE_ID"),
    APP_KEY("APP_KEY"),
    APPLICATION_KEY("APPLICATION_KEY"),
    CAMPAIGN_ALIAS("CAMPAIGN_ALIAS"),
    SECRET_KEY("SECRET_KEY"),
    API_KEY("API_KEY"),
    SITE_PLACEMENT_ID("SITE_PLACEMENT_ID"),
    AD_UNIT_ID("AD_UNIT_ID"),
    NONE("NONE");

    private final String value;

    /**
     * Every value equals its constant's name, so getValue() and name() return the same text, for
     * example "ADSPASE_ID". Renaming a constant leaves its value unchanged.
     */
    AdvertisingNetworkParameter(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

}
