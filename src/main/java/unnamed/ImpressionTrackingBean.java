/*
 * Serializable holder of one ad's ids, country, hash, signature, server, validity flag and four
 * beacon arrays, filled through setters and read back through getters. Being Serializable lets
 * SynchronizationLauncher put it into an Intent extra.
 */
package unnamed;

import java.io.Serializable;

/**
 * This is a container for a set of beacons and server parameters
 * that are passed to AdClientSynchronizer.
 */
public class ImpressionTrackingBean implements Serializable{

    /**
     * Boxed Long ids stay null until set, so readers must handle an absent id.
     */
    private Long bannerId;
    private Long placementId;
    private Long campaignId;
    private String country;
    private String hash;
    private String signature;
    private String server;
    /**
     * The beacon arrays are stored and returned by reference, so later changes to a caller's array
     * show through the bean.
     */
    private String[] impressionBeacons;
    private String[] noImpressionBeacons;
    private String[] clickBeacons;
    private String[] adOpportunityBeacons;
	/**
	 * An enum field, so it serializes by constant name along with the rest of the bean.
	 */
	private AdNetwork adNetwork;

    public void setBannerId(Long bannerId) {
        this.bannerId = bannerId;
    }

	public void setAdNetwork(AdNetwork adNetwork) {
		this.adNetwork = adNetwork;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Defaults to false until setValid is called.
	 */
	private boolean valid;
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setPlacementId(Long placementId) {
        this.placementId = placementId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setServer(String server) {
        this.server = server;
    }


    public String[] getImpressionBeacons() {
        return impressionBeacons;
    }

    public void setImpressionBeacons(String[] impressionBeacons) {
        this.impressionBeacons = impressionBeacons;
    }


    public String[] getNoImpressionBeacons() {
        return noImpressionBeacons;
    }

    public void setNoImpressionBeacons(String[] noImpressionBeacons) {
        this.noImpressionBeacons = noImpressionBeacons;
    }


    public String[] getClickBeacons() {
        return clickBeacons;
    }

    public void setClickBeacons(String[] clickBeacons) {
        this.clickBeacons = clickBeacons;
    }

	public String[] getAdOpportunityBeacons() {
		return adOpportunityBeacons;
	}

	public void setAdOpportunityBeacons(String[] adOpportunityBeacons) {
		this.adOpportunityBeacons = adOpportunityBeacons;
	}

	/**
	 * Getters read by AdClientSynchronizer for the impression and click pings.
	 */
	public Long getBannerId() {
		return bannerId;
	}

	public Long getPlacementId() {
		return placementId;
	}

	public Long getCampaignId() {
		return campaignId;
	}

	public String getCountry() {
		return country;
	}

	public String getHash() {
		return hash;
	}

	public String getSignature() {
		return signature;
	}

	public String getServer() {
		return server;
	}

	public boolean isValid() {
		return valid;
	}
}
