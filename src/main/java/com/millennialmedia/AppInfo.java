package com.millennialmedia;

/**
 * Container class for Millennial SDK application specific information.
 * <p/>
 * Typical usage:
 * <p/>
 * AppInfo appInfo = new AppInfo().setSiteId("90000");
 */
public class AppInfo {
    private String siteId;
    private String mediator;
    /**
     * Boxed so that null means the flag was never set, which is distinct from an explicit false.
     */
    private Boolean coppa;

    /**
     * Default constructor. The SDK must be initialized first.
     */
    public AppInfo() {
        // Checked only at construction; setters and getters never recheck, so an existing instance
        // stays usable.
        if (!MMSDK.initialized) {
            throw new IllegalStateException("Unable to create AppInfo instance, SDK must be initialized first");
        }
    }

    /**
     * Sets the siteId for this instance
     *
     * @param siteId Site id of the application
     * @return An initialized instance of this class.
     */
    public AppInfo setSiteId(String siteId) {
        this.siteId = siteId;
        // Returning this lets calls chain, as in the class example.
        return this;
    }

    /**
     * Get the siteId.
     *
     * @return the siteId if it is set, null otherwise.
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * Sets the mediator for this instance
     *
     * @param mediator Mediator value
     * @return An initialized instance of this class.
     */
    public AppInfo setMediator(String mediator) {
        this.mediator = mediator;
        return this;
    }

    /**
     * Get the mediator.
     *
     * @return the mediator if it is set, null otherwise.
     */
    public String getMediator() {
        return mediator;
    }

    /**
     * Indicates whether the content was created specifically for children and is covered by the Children's Online Privacy
     * Protection Act.
     *
     * @param coppa true if the content is covered by COPPA
     * @return An initialized instance of this class.
     */
    public AppInfo setCoppa(boolean coppa) {
        // The primitive is boxed here, so once set the flag can never go back to null.
        this.coppa = coppa;
        return this;
    }

    /**
     * Get coppa flag.
     *
     * @return the coppa flag if it is set, null otherwise.
     */
    public Boolean getCoppa() {
        return coppa;
    }
}
