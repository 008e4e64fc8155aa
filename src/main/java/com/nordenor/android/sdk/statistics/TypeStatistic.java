package com.nordenor.android.sdk.statistics;

/**
 * The enum Type statistic.
 */
public enum TypeStatistic {
    /**The Statistic ad request.*/
    STATISTIC_AD_REQUEST("AR",""),
    /**The Statistic error 001.*/
    STATISTIC_ERROR_001("ER001","Not found required library class for displaying ad response: check your libraries configuration and their respective versions."),
    /**The Statistic error 002.*/
    STATISTIC_ERROR_002("ER002","Error while preparing provided view."),
    /**The Statistic error 003.*/
    STATISTIC_ERROR_003("ER003","Error while displaying new ad with relayed content."),
    /**The Statistic error 004.*/
    STATISTIC_ERROR_004("ER004","Error while processing server response."),
    /**The Statistic error 005.*/
    STATISTIC_ERROR_005("ER005","Error while displaying new ad."),
    /**The Statistic error 006.*/
    STATISTIC_ERROR_006("ER006","Unknown error."),
    /**The Statistic error 007.*/
    STATISTIC_ERROR_007("ER007","Cannot perform get request."),
    /**The Statistic error 008.*/
    STATISTIC_ERROR_008("ER008","Error while switching ad."),
    /**The Statistic error 009.*/
    STATISTIC_ERROR_009("ER009","Request timed out."),
    /**The Statistic event ad opportunity.*/
    STATISTIC_EVENT_AD_AO("AO","AD Opportunity."),
    /**The Statistic event ad received.*/
    STATISTIC_EVENT_AD_RECEIVED("AV","AD Received."),
    /**The Statistic event ad error.*/
    STATISTIC_EVENT_AD_ERROR("AE","AD Error."),
    /**The Statistic event ad click.*/
    STATISTIC_EVENT_AD_CLICK("AC","AD Click.");

    /**
     * Sent as the data prefix in the tracking URL.
     */
    private String code;
    /**
     * Prefixed to the ex text by sendEventRequestStatistic. STATISTIC_AD_REQUEST has an empty one
     * because sendAdRequestStatistic sends no ex text.
     */
    private String description;

    TypeStatistic(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Gets code.
     *
     * @return the code
     */
    public final String getCode() {
        return code;
    }

    /**
     * Gets description.
     *
     * @return the description
     */
    public final String getDescription() {
        return description;
    }
}
