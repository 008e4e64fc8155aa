/*
 * Holds the size, position and flags of an MRAID expansion for one AdClientView, starting from the
 * full screen size in pixels. readJson takes the properties the ad page sends and scales width,
 * height, x and y by screen density into pixels. It then shrinks any size larger than the screen
 * so it fits with its ratio kept. toJson reports the stored width, height, custom-close and modal
 * flags back to the page. getWidth and getHeight swap the two sides while inverse is set, and each
 * call to inverse() flips it.
 */
package com.nordenor.android.sdk.view.mraid;

import android.util.DisplayMetrics;
import android.util.Log;

import com.nordenor.android.sdk.view.AdClientView;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServerExpansionMetrics {
	
	private final static String WIDTH = "width";
	private final static String HEIGHT = "height";
	private final static String USE_CUSTOM_CLOSE = "useCustomClose";
	private final static String X_COORD = "x";
	private final static String Y_COORD = "y";
	private final static String IS_MODAL = "isModal";
	private final static String IGNORE_SWIPE = "ignoreSwipe";
	
	public int x;
	public int y;
	public boolean isModal;
	public boolean ignoreSwipe;
	
	private volatile int width;
	private volatile int height;
	
	private int maxWidth;
	private int maxHeight;

	private float screenDensity;

	private AdClientView view;
	
	public boolean useCustomClose;

	/**
	 * When true, getWidth and getHeight return each other's stored side; toJson ignores it and
	 * always writes the stored width and height.
	 */
	public volatile boolean inverse;

	public AdServerExpansionMetrics(AdClientView view) {
		this.x = 0;
		this.y = 0;
		this.isModal = true;
		
		DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
		
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;
		
		maxWidth = displayMetrics.widthPixels;
		maxHeight = displayMetrics.heightPixels;
		
		this.view = view;
		
		screenDensity = view.getResources().getDisplayMetrics().density;
	}

	public int getWidth() {
		return inverse ? height : width;
	}
	
	public int getHeight() {
		return inverse ? width : height;
	}

	public void inverse() {
		inverse = !inverse;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(WIDTH, width);
			json.put(HEIGHT, height);
			json.put(USE_CUSTOM_CLOSE, useCustomClose);
			json.put(IS_MODAL, isModal);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void readJson(String params) {
		try {
			JSONObject s = new JSONObject(params);
			if (s.has(WIDTH)) {
				// Values arrive in density-independent units; with density 2.0, a width of 320
				// becomes 640 pixels, and any fraction is cut off by the int cast.
				width = (int) (s.getInt(WIDTH) * screenDensity);
			}
			if (s.has(HEIGHT)) {
				height = (int) (s.getInt(HEIGHT) * screenDensity);
			}
			if (s.has(USE_CUSTOM_CLOSE)) {
				useCustomClose = s.getBoolean(USE_CUSTOM_CLOSE);
				if (useCustomClose) {
					if (view.getCloseButton() != null) {
						// Clearing the close button image is posted to the view's UI thread
						// because readJson is reached through the JavaScript bridge, which calls
						// in on a background thread.
						view.post(new Runnable() {
							@Override
							public void run() {
								view.getCloseButton().setImageDrawable(null);
							}
						});
					}
				}
			}
			if (s.has(X_COORD)) {
				x = (int) (s.getInt(X_COORD) * screenDensity);
			}
			if (s.has(Y_COORD)) {
				y = (int) (s.getInt(Y_COORD) * screenDensity);
			}
			if (s.has(IS_MODAL)) {
				isModal = s.getBoolean(IS_MODAL);
			}
			if (s.has(IGNORE_SWIPE)) {
				ignoreSwipe = s.getBoolean(IGNORE_SWIPE);
			}
		} catch (JSONException e) {
			// A parse error stops reading at that key, so fields already set keep their new
			// values, and the size check below still runs.
			Log.e("AdClientSDK", e.getMessage());
		}
		checkExpansionParams();
	}

	public boolean isUseCustomClose() {
		return useCustomClose;
	}

	// Shrinks an oversized expansion to the maximum size, keeping the aspect ratio.
	private void checkExpansionParams() {
		if (width > maxWidth || height > maxHeight) {
			// delta is height divided by width. With a 1080x1920 limit, a request of 2160x1080
			// gives delta 0.5. The width overshoots by a factor of 2.0 against 0.5625 for the
			// height, so the result is 1080x540.
			float delta = ((float)height / width);
			int xReduce = (int) ((width - maxWidth) * delta);
			int yReduce = (int) ((height - maxHeight) * delta);
			// Whichever side exceeds its limit by the larger factor is pinned to that limit, and
			// the other side is derived from delta.
			if ((float) width / maxWidth > (float) height / maxHeight) {
				width = maxWidth;
				height = (int) (width * delta);
			} else {
				height = maxHeight;
				width = (int) (height / delta);
			}
		}
	}
	
}
