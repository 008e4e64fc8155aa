// Stand-in for the Google Play in-app billing v3 helper utility (SkuDetails); not a served library.
package unnamed;

/**
 * Store listing of one product; only its formatted price is read.
 */
public class SkuDetails {
	private final String price;

	public SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
