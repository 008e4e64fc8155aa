/*
 * Keeps billing state in the private SharedPreferences file BILLING_SETTINGS, behind one shared
 * instance tied to the application context. A product id key holds either the purchased flag or an
 * extract count, and "price=" plus the id holds a cached price string. Writes use apply, so they
 * reach memory at once and disk later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class BillingPreferences {
	private Context context;
	private static BillingPreferences instance;

	private BillingPreferences(Context context) {
		this.context = context;
	}

	/** Keeps the application context (a new application, as in each test, starts anew). */
	public static BillingPreferences getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new BillingPreferences(context.getApplicationContext());

		return instance;
	}

	public void setPurchased(String productId, boolean value) {
		SharedPreferences sharedPref = context.getSharedPreferences("BILLING_SETTINGS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(productId, value);
		editor.apply();
	}

	public void addExtracts(String productId, int number) {
		SharedPreferences sharedPref = context.getSharedPreferences("BILLING_SETTINGS",
				Context.MODE_PRIVATE);
		// Read, then write: with 3 stored, adding 5 stores 8, and an absent key counts as 0.
		int defNumb = sharedPref.getInt(productId, 0);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(productId, defNumb + number);
		editor.apply();
	}

	public boolean isPurchased(String productId) {
		SharedPreferences sharedPref = context.getSharedPreferences("BILLING_SETTINGS",
				Context.MODE_PRIVATE);
		// An empty file returns false; otherwise an absent key also gives false.
		int numb = sharedPref.getAll().size();
		if (numb != 0) {
			boolean result = sharedPref.getBoolean(productId, false);
			return result;
		}
		return false;
	}

	public void setPrice(String productId, String value) {
		SharedPreferences sharedPref = context.getSharedPreferences("BILLING_SETTINGS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("price=" + productId, value);
		editor.apply();
	}

	public String getPrice(String productId) {
		SharedPreferences sharedPref = context.getSharedPreferences("BILLING_SETTINGS",
				Context.MODE_PRIVATE);
		// Null when the file is empty or no price was stored for this id.
		int numb = sharedPref.getAll().size();
		if (numb != 0) {
			String result = sharedPref.getString("price=" + productId, null);
			return result;
		}
		return null;
	}

}
