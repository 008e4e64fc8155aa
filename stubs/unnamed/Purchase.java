// Stand-in for the Google Play in-app billing v3 helper utility (Purchase); not a served library.
package unnamed;

/**
 * One owned product, identified by its product id (sku).
 */
public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
