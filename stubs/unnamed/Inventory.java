// Stand-in for the Google Play in-app billing v3 helper utility (Inventory); not a served library.
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details and owned purchases by product id. The stand-in helper hands out an empty
 * inventory (nothing listed, nothing owned) unless a test has set a purchase.
 */
public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}
}
