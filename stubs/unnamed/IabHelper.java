// Stand-in for the Google Play in-app billing v3 helper utility (IabHelper); not a served library.
// There is no store here, so it answers unpaid: setup fails, the inventory holds no purchase,
// every purchase flow and consume fails. Only a test's own call to setPurchasedForTest changes
// that, for the application it names: setup succeeds and the inventory holds that purchase.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IabHelper {
	private static final String UNAVAILABLE = "Billing service unavailable on device.";

	private static Context purchasedIn;
	private static String purchasedSku;

	private boolean debugLog;
	private String debugTag = "IabHelper";
	private final Context context;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	/** For tests only: the application owns the product (nothing else calls this). */
	public static void setPurchasedForTest(Context application, String sku) {
		purchasedIn = application;
		purchasedSku = sku;
	}

	private Inventory inventory() {
		Inventory inventory = new Inventory();
		if (context == purchasedIn)
			inventory.addPurchase(new Purchase(purchasedSku));
		return inventory;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	private IabResult unavailable() {
		if (debugLog)
			Log.d(debugTag, UNAVAILABLE);
		return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (listener != null)
			listener.onIabSetupFinished(context == purchasedIn ? new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful.") : unavailable());
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (listener != null)
			listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory());
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		return inventory();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (listener != null)
			listener.onIabPurchaseFinished(unavailable(), null);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (listener != null)
			listener.onConsumeFinished(purchase, unavailable());
	}

	public void cancelPendingRequests() {
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
