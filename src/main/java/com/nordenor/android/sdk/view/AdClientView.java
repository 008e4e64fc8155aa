package com.nordenor.android.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.mraid.AdServerMRAIDEvent;
import com.nordenor.android.sdk.view.mraid.AdServerMRAIDEventManager;
import com.nordenor.android.sdk.view.mraid.AdServerMRAIDPlacementType;
import com.nordenor.android.sdk.view.mraid.AdServerMRAIDViewState;
import com.nordenor.android.sdk.view.mraid.AdServerMraidBridge;

import java.io.InputStream;

import unnamed.PlacementType;

/**
 * <p>
 * View that displays the ad HTML returned from the server.
 * </p>
 * <p>
 * For the MRAID sdk support the View handles the view states, fires the MRAID events and supports expanding to an
 * overlay and closing back to the default state.
 * </p>
 */
public class AdClientView extends AbstractAdClientView {
	private static final double CLOSE_BUTTON_TO_SCREEN_RATIO = 0.1;
	
	private AdServerMRAIDPlacementType placementType;
	private volatile AdServerMRAIDViewState currentViewStateAdServer = AdServerMRAIDViewState.LOADING;
	private boolean animated = true;
	private boolean loading;

	/**
	 * Close button added to the view
	 */
	private ImageButton closeButton;

	/**
	 * The original parent element for the view when it is expanded
	 */
	private ViewGroup parentElement;

	/**
	 * The original location within the parent element for the view when it is expanded
	 */
	private int originalElementIndex;

	/**
	 * Overlay container for the view when it is expanded
	 */
	private FrameLayout mraidOverlayScreen;
	private static String JS_BRIDGE = null;
	private AdServerMRAIDEventManager eventManager;
	private AdServerMraidBridge mraidBridge;
	
	/**
	 * Ad Client view for displaying the ad returned from the server.
	 * @param context Context of the application.
	 * @param attrs Attribute Set of xml attribute from application definition.
	 * @param defStyle Definition style of the view.
	 */
	public AdClientView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);
			setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			setBackgroundColor(Color.TRANSPARENT);
			getSettings().setJavaScriptEnabled(true);
			eventManager = new AdServerMRAIDEventManager(this);
			mraidBridge = new AdServerMraidBridge(this);
			// adding mraid requested java object
			addJavascriptInterface(mraidBridge, "adServerMRAIDbridge");
		} catch (Exception e) {
			if (eventManager != null) {
				eventManager.fireJSEvent(AdServerMRAIDEvent.ERROR);
			}
		}
	}

    /**
     * Ad Client view for displaying the ad returned from the server.
     * @param context Context of the application.
     * @param attrs Attribute Set of xml attribute from application definition.
     * @param animated active/deactivate the animation.
     */
    public AdClientView(Context context, AttributeSet attrs, boolean animated) {
        this(context, attrs, 0);
        this.animated = animated;
    }
    
    /**
     * Ad Client view for displaying the ad returned from the server.
     * @param context Context of the application.
     */
    public AdClientView(final Context context) {
        this(context, null, 0);
    }

    /**
     * Ad Client view for displaying the ad returned from the server.
     * @param context Context of the application.
     * @param attrs Attribute Set of xml attribute from application definition.
     */
    public AdClientView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

	/**
	 * @return the placementType
	 */
	public AdServerMRAIDPlacementType getPlacementType() {
		return placementType;
	}

	/**
	 * @param placementType the placementType to set
	 */
	public void setPlacementType(AdServerMRAIDPlacementType placementType) {
		this.placementType = placementType;
	}

	public void setPlacementType(PlacementType placementType) {
		setPlacementType(placementType == null ? null
				: AdServerMRAIDPlacementType.getPlacementTypeByCode(placementType.getTypeCode()));
	}

	@Override
	public AdServerMraidBridge getMraidController() {
		return mraidBridge;
	}

	/**
	 * @return the state
	 */
	public AdServerMRAIDViewState getState() {
		return currentViewStateAdServer;
	}

	/**
	 * @param newViewState the state to set
	 */
	public void setState(AdServerMRAIDViewState newViewState) {
		if (currentViewStateAdServer != newViewState) {

			Log.d("AdClientSDK", "State transition: " + currentViewStateAdServer + " ---> " + newViewState);
			{
				try {
					if (currentViewStateAdServer == AdServerMRAIDViewState.LOADING
							&& newViewState == AdServerMRAIDViewState.DEFAULT) {
						eventManager.fireJSEvent(AdServerMRAIDEvent.READY);
						Util.evalJsCode("mraid.setState(" + newViewState.getStateCode() + ");", this);
						Util.evalJsCode("mraid.setViewable(true);", this);
					} else {

						Util.evalJsCode("mraid.setState(" + newViewState.getStateCode() + ");", this);

					}

					this.currentViewStateAdServer = newViewState;
				} catch (Exception e) {
					eventManager.fireJSEvent(AdServerMRAIDEvent.ERROR);
				}

			}
		} else {
			return;
		}

	}
	
	/**
	 * resize the view to the whole screen size, with or without a url for the ad creative.
	 * @param url URL for the ad creative.
	 */
	public void resize(final String url) {
		try{
			View placeHolder;
	
			final FrameLayout containerView = (FrameLayout) getRootView().findViewById(android.R.id.content);
	
			final FrameLayout.LayoutParams targetLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
	
			placeHolder = new View(getContext());
			placeHolder.setLayoutParams(this.getLayoutParams());
	
			mraidOverlayScreen = new FrameLayout(getContext());
			final FrameLayout.LayoutParams mraidOverlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			mraidOverlayParams.gravity = Gravity.CENTER;
			mraidOverlayScreen.setLayoutParams(mraidOverlayParams);
	
			final Object backgroundSpec = this.getParamParser().getParams().get(ParamsType.VIEW_BACKGROUND);
			if (backgroundSpec != null) {
				final int backgroundColor = backgroundSpec instanceof Integer ? ((Integer) backgroundSpec).intValue() : Color
						.parseColor((String) backgroundSpec);
				this.mraidOverlayScreen.setBackgroundColor(backgroundColor);
			}
	
			parentElement = (ViewGroup) getParent();
			if (parentElement != null) {
				final int size = parentElement.getChildCount();
				for (int i = 0; i < size; i++) {
					if (parentElement.getChildAt(i) == this) {
						this.originalElementIndex = i;
						break;
					}
				}
	
				parentElement.removeView(this);
	
				setLayoutParams(targetLayout);
	
				mraidOverlayScreen.addView(this);
	
				if (url != null) {
					Log.d("AdClientSDK", "Fetching ad from :" + url);
					loadUrl(url);
				}
	
				setState(AdServerMRAIDViewState.EXPANDED);
	
				if (!mraidBridge.getAdServerExpansionMetrics().isUseCustomClose()) {
					final int closeButtonSize = (int) Math.floor(CLOSE_BUTTON_TO_SCREEN_RATIO
							* Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext()
									.getResources().getDisplayMetrics().heightPixels));
					closeButton = addCloseButtonToViewGroup(this, closeButtonSize);
	
					final InputStream closeImageStream = getClass().getResourceAsStream(
							"/com/nordenor/android/sdk/view/mraid/resources/adserver_btn-close_01-1.png");
					final Bitmap bm;
					try {
						bm = ((BitmapDrawable) Drawable
								.createFromStream(closeImageStream, "adserver_btn-close_01-1.png")).getBitmap();
					} finally {
						closeImageStream.close();
					}
					final Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(
							bm, closeButtonSize, closeButtonSize, true));
					closeButton.setImageDrawable(d);
	
				}
				// positioning new generated overlay screen.
				Log.d("AdClientSDK", "Setting position of new view....");
				mraidOverlayParams.topMargin = mraidBridge.getAdServerExpansionMetrics().y;
				mraidOverlayParams.leftMargin = mraidBridge.getAdServerExpansionMetrics().x;
				
				containerView.addView(mraidOverlayScreen, mraidOverlayParams);
				parentElement.addView(placeHolder, originalElementIndex);
					
				if(this.mraidBridge.getAdServerExpansionMetrics().isModal){
					parentElement.setVisibility(View.INVISIBLE);
				}
				this.getRedrowHandler().flush();
				// set the state again once the overlay has been inserted into the container view
				setState(AdServerMRAIDViewState.EXPANDED);
			}
		} catch (Exception e) {
			eventManager.fireJSEvent(AdServerMRAIDEvent.ERROR);
		}
	}
	
	/**
	 * @return the closeButton
	 */
	public ImageButton getCloseButton() {
		return closeButton;
	}

	private ImageButton addCloseButtonToViewGroup(final ViewGroup result, int size) {
		ImageButton closeButton=null;
		try{
			closeButton = new ImageButton(getContext());
			closeButton.setPadding(getContext().getResources().getDisplayMetrics().widthPixels - size - 5, 5, 0, 0);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
	
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
	
			result.addView(closeButton); // sets the relation between the views
		}catch(Exception e){
			eventManager.fireJSEvent(AdServerMRAIDEvent.ERROR);
			closeButton = null;
		}
		
		return closeButton;
	}

	/**
	 * resize the view to the whole screen size.
	 */
	public void resize() {
		resize(null);
	}

	public void expandAd() {
		resize();
	}

	public void expandToUrl(String url) {
		resize(url);
	}

	public void closeAd() {
		close();
	}

	/**
	 * Close the view and return to default state (on expanded view) or close the view (on regular html ad)
	 */
	@SuppressWarnings("deprecation")
	public void close() {
		Log.d("AdClientSDK", "Closing view....(state:" + getState() + ")");
		try{
			if (getCloseButton() != null) {
				removeView(getCloseButton());
			}
			switch (currentViewStateAdServer) {
			case EXPANDED:
				if (mraidOverlayScreen != null && parentElement != null) {
					((ViewGroup) mraidOverlayScreen.getParent()).removeView(mraidOverlayScreen);
					mraidOverlayScreen.removeView(this);
					setLayoutParams(parentElement.getChildAt(originalElementIndex).getLayoutParams());
					parentElement.removeViewAt(originalElementIndex);
					parentElement.addView(this, originalElementIndex);
					parentElement.setVisibility(View.VISIBLE);
	
					setState(AdServerMRAIDViewState.DEFAULT);
					launch();
				}
				if (this.isInterstitial()) {
					setVisibility(View.GONE);
					setState(AdServerMRAIDViewState.HIDDEN);
				}
				break;
			case DEFAULT:
				setVisibility(View.GONE);
				setState(AdServerMRAIDViewState.HIDDEN);
				break;
			default:
				break;
			}
			Log.d("AdClientSDK", "Closed view....");
		}catch(Exception e){
			eventManager.fireJSEvent(AdServerMRAIDEvent.ERROR);
		}
	}

	/**
	 * Loads the ad's HTML data into the view.
	 */
	@Override
	public void loadHtmlData(String data) {
		try {
			Log.d("AdClientSDK",
					"Received html --->" + data);

			// going to the loading state till the page has finished loading.
			setState(AdServerMRAIDViewState.LOADING);

			if (!data.contains("<html>")) {
				data = "<html><head></head><body style='margin:0;padding:0;align:center;'>" + data
						+ "</body></html>"; // Server might not deliver HTML so let's encapsulate in HTML body tags
			}

			if (!data.contains("<head>")) {
				data = data.replace("<html>", "<html><head></head>");
			}

			if (JS_BRIDGE == null) {
				InputStream inputStream = getClass().getResourceAsStream(
						"/com/nordenor/android/sdk/view/mraid/js/mraid.js");
				try {
					JS_BRIDGE = Util.inputStreamToString(inputStream);
				} finally {
					inputStream.close();
				}
			}
			if (!data.contains(JS_BRIDGE)) {
				data = data.replace("<head>", "<head><script>" + JS_BRIDGE + "</script>");
			}

			Log.d("AdClientSDK",
					"Starting to load data into view --->" + data);
			loading = true;
			loadDataWithBaseURL(Util.getBaseUrl(null, null, false), data, "text/html", "UTF-8", null);
			Log.d("AdClientSDK",
					"Ended loading data into view --->");
		} catch (Exception e) {
			Log.e("AdClientSDK", "Error loading HTML", e);
			eventManager.fireJSEvent(AdServerMRAIDEvent.ERROR);
		}
	}

	
	@Override
	protected void onPageFinished() {
		super.onPageFinished();
		if (loading) {
			loading = false;
			// the page has loaded, so move from the loading state to the default state.
			if (currentViewStateAdServer == AdServerMRAIDViewState.LOADING) {
				setState(AdServerMRAIDViewState.DEFAULT);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (animated) {
			final ScaleAnimation anim = new ScaleAnimation(1, 1, 0, 1);
			anim.setDuration(50);
			anim.setFillAfter(false);
			startAnimation(anim);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getState() != null && getState() == AdServerMRAIDViewState.EXPANDED) { // need to resize
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;
			this.setLayoutParams(params);
			if (this.closeButton != null) {
				final int closeButtonSize = (int) Math.floor(CLOSE_BUTTON_TO_SCREEN_RATIO
						* Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext()
								.getResources().getDisplayMetrics().heightPixels));
				closeButton.setPadding(getContext().getResources().getDisplayMetrics().widthPixels - closeButtonSize - 5, 5, 0, 0);
			}
		}
	}

}
