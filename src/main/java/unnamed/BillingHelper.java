/*
 * Wraps IabHelper and mirrors billing results into BillingPreferences, where purchase state and
 * cached prices are read. startSetup leads to onSetupReady and then to an async inventory query,
 * which writes the unlimited SKU's flag before onInventoryLoaded. purchase launches the flow, and
 * its listener either marks the unlimited SKU purchased or credits five extracts and consumes the
 * 5-extracts SKU, then calls onProductUnlocked. Results arrive only if the activity forwards them
 * to handleActivityResult, and nothing may use iabHelper after dispose.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
	private BillingListener listener;
	private IabHelper iabHelper;
	private BillingPreferences preferences;
	private Context context;
	private boolean debugLogging = false;
	private String pendingProductId = null;

	public BillingHelper(Context context, String base64EncodedPublicKey, BillingListener listener) {
		this.context = context;
		this.iabHelper = new IabHelper(context, base64EncodedPublicKey);
		preferences = BillingPreferences.getInstance(context);
		this.listener = listener;
	}

	public void setDebugLogging(boolean enable) {
		this.debugLogging = enable;
		if (this.iabHelper != null)
			this.iabHelper.enableDebugLogging(enable, "BillingHelper");
	}

	private void log(String tag, String msg) {
		if (debugLogging)
			Log.d(tag, msg);
	}

	/**
	 * True from a successful setup until the next successful inventory query or purchase clears
	 * it. While it is true, startSetup does nothing, so clearing it lets the next startSetup set
	 * up again.
	 */
	private boolean setupFinished;
	private IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			// On failure the BillingListener gets no callback at all, so a caller waiting for
			// onSetupReady or onInventoryLoaded hears neither.
			if (!result.isSuccess()) {
				log("OnIabSetupFinishedListener", "Set up failed.");
				return;
			} else {
				log("OnIabSetupFinishedListener", "Set up done.");
				setupFinished = true;
				if (listener != null)
					listener.onSetupReady();
				iabHelper.queryInventoryAsync(inventoryListener);
			}
		}
	};

	public void startSetup() {
		if (!setupFinished) {
			iabHelper.startSetup(setupListener);
		}
	}

	public void dispose() {
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
		context = null;
	}

	public void purchase(Activity activity, String productId, boolean isManagedProduct) {

		// A managed product already recorded as purchased returns silently, with no callback;
		// consumables pass false and always reach the flow.
		if (isManagedProduct && isPurchased(productId)) {
			return;
		}

		iabHelper.cancelPendingRequests();
		pendingProductId = productId;
		try {
			// 2557 is the request code for this flow, and the product id also goes as extra data.
			// The outcome reaches purchaseListener through handleActivityResult, and launch
			// exceptions are only logged.
			iabHelper.launchPurchaseFlow(activity, productId, 2557, purchaseListener, productId);
		} catch (Exception e) {
			Log.e("BillingHelper", e.getMessage());
		}
	}

	public boolean isPurchased(String productId) {
		return preferences.isPurchased(productId);
	}

	public void loadPrice(String productId) {
		List<String> moreSkus = new ArrayList<String>();
		moreSkus.add(productId);
		try {
			// Passing true also fetches SKU details for moreSkus, and the inventory is returned
			// directly, so this call waits for the reply.
			Inventory inventory = iabHelper.queryInventory(true, moreSkus);
			SkuDetails details = inventory.getSkuDetails(productId);
			if (details != null) {
				String price = details.getPrice();
				preferences.setPrice(productId, price);
				log("BillingHelper", productId + " price = " + price);
			}
		} catch (IabException e) {
			log("BillingHelper", e.getMessage());
			e.printStackTrace();
		}
	}

	public String getPrice(String productId) {
		// Returns an empty string instead of null when no price has been cached for this id.
		return Strings.nullToEmpty(preferences.getPrice(productId));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return this.iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	private boolean verifyPurchase(Purchase purchase) {
		return true;
	}

	private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			log("BillingHelper", "Query inventory finished.");

			if (result.isFailure()) {
				log("BillingHelper", "Failed to query inventory: " + result);
			} else {
				log("BillingHelper", "Query inventory was successful.");
				// Only the unlimited SKU is restored from inventory; the 5-extracts SKU is
				// consumed, and its count lives in preferences instead.
				Purchase premiumPurchase = inventory.getPurchase("org.b1.android.filemanager.unlimited");
				if (premiumPurchase != null) {
					log("BillingHelper", "Restore was successful org.b1.android.filemanager.unlimited");
					preferences.setPurchased("org.b1.android.filemanager.unlimited",
							premiumPurchase != null && verifyPurchase(premiumPurchase));
				} else {
					// A missing purchase clears the flag, so the stored flag follows the latest
					// successful query.
					preferences.setPurchased("org.b1.android.filemanager.unlimited", false);
				}

				if (listener != null)
					listener.onInventoryLoaded();

				setupFinished = false;
			}
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// A failed or unverified purchase is only logged, and the listener hears nothing.
			if (result.isFailure()) {
				log("BillingHelper", "Purchause up failed.");
			} else if (!verifyPurchase(purchase)) {
				log("BillingHelper", "Purchause not verified.");
			} else {
				log("BillingHelper", "Purchause is done.");

				setupFinished = false;
				if (purchase != null) {
					log("BillingHelper", "Purchause is done " + purchase.getSku());
					boolean shouldUpdate = purchase.getSku().equals("org.b1.android.filemanager.unlimited");
					if (shouldUpdate) {

						log("BillingHelper", "Purchause is done org.b1.android.filemanager.unlimited");
						preferences.setPurchased(purchase.getSku(), purchase != null && verifyPurchase(purchase));
						if (listener != null)
							listener.onProductUnlocked("org.b1.android.filemanager.unlimited");
					}
					boolean shouldUpdateUni = purchase.getSku().equals("org.b1.android.filemanager.android.archiver.5.extracts");
					if (shouldUpdateUni) {

						log("BillingHelper", "Purchause is done org.b1.android.filemanager.android.archiver.5.extracts");

						// Five extracts are credited before consumption, and onProductUnlocked
						// fires in the consume callback whatever the consume result is.
						preferences.addExtracts(purchase.getSku(), 5);

						iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
							@Override
							public void onConsumeFinished(Purchase purchase, IabResult result) {
								if (listener != null) {
									listener.onProductUnlocked("org.b1.android.filemanager.android.archiver.5.extracts");
								}
							}
						});

					}
				}
			}
		}
	};

	public interface BillingListener {
		void onSetupReady();

		void onProductUnlocked(String productId);

		void onInventoryLoaded();
	}
}
