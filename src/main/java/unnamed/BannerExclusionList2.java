/*
 * Keeps a duplicate-free list of excluded banner ids and renders it as a query parameter,
 * alongside a settable forced banner id and a static network-name check.
 */
package unnamed;

import java.util.ArrayList;

public class BannerExclusionList2 {
	public static String networkName = "EPOM_MOBILE_NETWORK";
	private long forceBannerId;
	
	private ArrayList<Long> excludedBannerIds = new ArrayList<Long>();

	public void addExcludedBanner(Long bannerId) {
		// contains compares with Long.equals, so the same id passed as separate Long objects is
		// still caught.
		if (!this.excludedBannerIds.contains(bannerId)) {
			this.excludedBannerIds.add(bannerId);
		}
	}

	public void clearExcludedBanners() {
		if (this.excludedBannerIds != null) {
			this.excludedBannerIds.clear();
		}
	}

	public static boolean isEpomMobileNetwork(String networkName) {
		return BannerExclusionList2.networkName.equals(networkName);
	}

	/**
	 * Example: bannerId 7 with excluded ids [3, 5] gives "&passExcluded=7~3-5". With no excluded
	 * ids it returns null, not an empty string.
	 */
	public String buildExcludedBannersParam(int bannerId) {
		String result = "";
		if (this.excludedBannerIds != null && this.excludedBannerIds.size() > 0) {
			result = result + "&passExcluded=" + bannerId + "~" + this.excludedBannerIds.get(0);
			if (this.excludedBannerIds.size() > 1)
				for (int i = 1; i < this.excludedBannerIds.size(); i++) {
					result = result + "-" + this.excludedBannerIds.get(i);
				}
		} else {
			result = null;
		}
		return result;
	}

	public long getForceBannerId() {
		return forceBannerId;
	}

	public void setForceBannerId(long adForceBannerId) {
		this.forceBannerId = adForceBannerId;
	}
}
