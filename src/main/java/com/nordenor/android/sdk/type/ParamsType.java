package com.nordenor.android.sdk.type;

/**
 * Configuration keys of an ad view. The url field is the query parameter name (and the intent extra
 * key), the code field the XML attribute name; only url parts go into the ad request.
 */
public enum ParamsType {
    AD_PLACEMENT_KEY("key", "adPlacementKey", true),
    REFRESH_INTERVAL("refreshInterval", "refreshInterval", false),
    ADTYPE("type", "adType", true),
    AD_SERVER_URL("adServerUrl", "adServerUrl", false),
    VIEW_BACKGROUND("viewBackground", "viewBackground", false),
    TITLE_BACKGROUND_RES_ID("titleBackgroundResId", "titleBackgroundResId", false),
    CUSTOM("custom", "custom", true),
    TEXT_ALIGN("textAlign", "textAlign", false),
    APP_BUNDLE("bundle", "appBundle", true),
    CHANNEL("channel", "channel", true),
    TARGETING_PARAMS("targetingParams", "targetingParams", false),
    ADSERVING_FORCE_BANNER_ID("forceBannerId", "adservingForceBannerId", true);

    private final String urlField;
    private final String codeField;
    private final boolean urlPart;

    ParamsType(String urlField, String codeField, boolean urlPart) {
        this.urlField = urlField;
        this.codeField = codeField;
        this.urlPart = urlPart;
    }

    public String getUrlField() {
        return urlField;
    }

    public String getCodeField() {
        return codeField;
    }

    public boolean isUrlPart() {
        return urlPart;
    }
}
