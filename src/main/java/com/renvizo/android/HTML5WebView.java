/*
 * Wraps a WebView in a black, nested frame hierarchy and shows HTML5 fullscreen content through an
 * inner chrome client. Each constructor calls init. Init builds rootLayout, which holds
 * contentLayout, which in turn holds wrapperLayout (with innerLayout) and a hidden
 * customViewContainer, and then sets the page options. The host puts the tree from getLayout on
 * screen. Once a FullscreenChromeClient is in use, the first progress callback moves this web view
 * into customViewContainer, onShowCustomView places the fullscreen frame and any focused VideoView
 * there, and onHideCustomView removes the frame. The client shares customView, customViewCallback,
 * customViewShown and originalParent with the outer view.
 */
package com.renvizo.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

@SuppressWarnings("deprecation")
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" }) 
public class HTML5WebView extends WebView {

	// Top of the tree built in init; getLayout hands out this same instance, so it can sit in only
	// one parent at a time.
	protected FrameLayout rootLayout;
	protected FrameLayout contentLayout;
	protected LinearLayout wrapperLayout;
	protected FrameLayout innerLayout;
	// Fullscreen host: starts GONE, takes this web view on the first progress callback and takes
	// the fullscreen frame and video in onShowCustomView.
	protected FrameLayout customViewContainer;
	// Callback from the latest onShowCustomView; onHideCustomView reports to it and then clears
	// it.
	protected WebChromeClient.CustomViewCallback customViewCallback;
	protected View customView;
	protected ProgressBar progressBar;
	// Must be an Activity: init casts it, so any other Context makes construction throw
	// ClassCastException.
	public Context context;
	
	// Parent this web view had just before onProgressChanged moved it; null if it had none.
	private ViewGroup originalParent;

	// Set to true by the first onProgressChanged and never reset, so the move into
	// customViewContainer happens once per view.
	private boolean customViewShown = false;
	  
	public HTML5WebView(Context context) {
	   super(context);
	   init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
	   super(context, attrs);
	   init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
	   init(context);
	}

	// Called by all three constructors right after super, so the layout fields are set once
	// construction returns.
	protected void init(Context context) {
	
		this.context = context;
		
		//Initial rootLayout
		rootLayout = new FrameLayout(context);
		// Each gravity assignment replaces the one before, so CENTER_VERTICAL is the value that
		// stays; getLayout later replaces these params entirely.
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootParams.gravity = Gravity.CENTER;
		rootParams.gravity = Gravity.CENTER_HORIZONTAL;
		rootParams.gravity = Gravity.CENTER_VERTICAL;
		rootLayout.setLayoutParams(rootParams);
		
		WebStorage.getInstance().deleteOrigin(null);  
		rootLayout.setBackgroundColor(Color.BLACK);

		//Initial contentLayout
		contentLayout = new FrameLayout(this.context);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentParams.gravity = Gravity.CENTER;
		contentParams.gravity = Gravity.CENTER_HORIZONTAL;
		contentParams.gravity = Gravity.CENTER_VERTICAL;
		contentLayout.setBackgroundColor(Color.BLACK);
		contentLayout.setLayoutParams(contentParams);
		
		//Initial wrapperLayout
		wrapperLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		wrapperParams.gravity = Gravity.CENTER;       
		wrapperLayout.setBackgroundColor(Color.BLACK);
		wrapperLayout.setOrientation(LinearLayout.VERTICAL);
		// The second call wins, so the wrapper lays out its children horizontally.
		wrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
		wrapperLayout.setLayoutParams(wrapperParams);
		
		//Initial innerLayout
		innerLayout = new FrameLayout(this.context);
		FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		innerParams.gravity = Gravity.CENTER;
		innerParams.gravity = Gravity.CENTER_HORIZONTAL;
		innerParams.gravity = Gravity.CENTER_VERTICAL;
		innerLayout.setBackgroundColor(Color.BLACK);
		innerLayout.setLayoutParams(innerParams);
		wrapperLayout.addView(innerLayout);

		// If the Activity is already finishing, the wrapper is not attached; the same check guards
		// the container below.
		if(!((Activity) this.context).isFinishing())
			contentLayout.addView(wrapperLayout);

		customViewContainer = new FrameLayout(this.context);
		FrameLayout.LayoutParams customViewContainerParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		customViewContainerParams.gravity = Gravity.CENTER;
		customViewContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
		customViewContainerParams.gravity = Gravity.CENTER_VERTICAL;
		customViewContainer.setLayoutParams(customViewContainerParams);
		// Stays hidden until onProgressChanged or onShowCustomView makes it VISIBLE.
		customViewContainer.setVisibility(View.GONE);
		
		if(!((Activity) this.context).isFinishing())
			contentLayout.addView(customViewContainer);
		
		// This web view is not placed in the tree here; it joins customViewContainer only when
		// onProgressChanged runs.
		rootLayout.addView(contentLayout);
		setBackgroundColor(Color.BLACK);  
		WebSettings webSetting=getSettings();
		// Page settings: zoomed-out overview with narrow columns, no saved passwords, saved form
		// data, JavaScript and DOM storage on, and plugins only on demand.
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	    webSetting.setLoadWithOverviewMode(true);
	    webSetting.setSavePassword(false);
	    webSetting.setSaveFormData(true);
		webSetting.setJavaScriptEnabled(true);  
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);  
		webSetting.setDomStorageEnabled(true);	    
	}

	public FrameLayout getLayout(){

		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		param.gravity = Gravity.CENTER_VERTICAL;
		param.gravity = Gravity.CENTER;
		rootLayout.setLayoutParams(param);
		return rootLayout;

	}

	// Inner, non-static client: it reads and writes the enclosing view's layouts and fullscreen
	// state, so it must be created from an HTML5WebView instance.
	public class FullscreenChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

		/**
		 * Loading frame cached by the first getVideoLoadingProgressView call.
		 */
		protected View videoProgressView;

		@Override 
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            ((Activity)context).setTitle(title); 
        } 

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// After the superclass call, the page's 0–100 progress is multiplied by 100 for the
			// window progress feature, whose range is 0–10000: 45 becomes 4500.
			super.onProgressChanged(view, progress);
			((Activity)context).getWindow().setFeatureInt(Window.FEATURE_PROGRESS,  progress * 100); 
			// The web view is moved into the custom view container only once
			if (customViewShown) {
				return;
			}
			// A view can have only one parent, so it is detached first; adding it while it is
			// still attached would throw IllegalStateException.
			originalParent = (ViewGroup) HTML5WebView.this.getParent();
			if(originalParent != null)
				originalParent.removeView(HTML5WebView.this);
			view.setVisibility(View.VISIBLE);

			if(customViewContainer != null){
				// If the Activity is finishing, the view is not added, but the container is still
				// shown and the flag is set, so later progress calls do not retry.
				if(!((Activity) context).isFinishing())
					customViewContainer.addView(view);
				customViewContainer.setVisibility(View.VISIBLE);
				customViewContainer.bringToFront();
			}
			customViewShown = true;
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) { 
			super.onShowCustomView(view, callback);
			setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			// The fullscreen view is cast to FrameLayout; any other type throws ClassCastException
			// here.
			FrameLayout frame = (FrameLayout) view; 
			customViewCallback = callback; 
			// Clearing the container first, except for this web view, leaves only it and the new custom view in it.
			for (int i = customViewContainer.getChildCount() - 1; i >= 0; i--) {
				if (customViewContainer.getChildAt(i) != HTML5WebView.this)
					customViewContainer.removeViewAt(i);
			}

			if (!((Activity) context).isFinishing()) {
				// A focused VideoView is first taken out of the frame, since it cannot have two
				// parents. It is then moved into the container, given this client as completion
				// and error listener, and started.
				if (frame.getFocusedChild() instanceof VideoView) {
                    VideoView video = (VideoView) frame.getFocusedChild();
                    frame.removeView(video);
                    customViewContainer.addView(video);
                    video.setOnCompletionListener(this);
					video.setOnErrorListener(this);
					video.bringToFront();
					video.requestFocus();
					video.start();
				}
				// The frame is appended whether or not a video was pulled out; if one was, the
				// frame comes after it in the container.
				customViewContainer.addView(view);
			}
			customView = view;
			customViewCallback = callback;
			customViewContainer.setVisibility(View.VISIBLE);
		} 

		/**
		 * The first call builds and returns a centred progress frame. Later calls return the
		 * cached frame.
		 */
		@Override
		public View getVideoLoadingProgressView() {
			// The superclass result is discarded; this client supplies its own view.
			super.getVideoLoadingProgressView();
			if (videoProgressView == null) {
				FrameLayout frame = new FrameLayout(context);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				param.gravity = Gravity.CENTER_HORIZONTAL;
				param.gravity = Gravity.CENTER_VERTICAL;
				param.gravity = Gravity.CENTER;
				progressBar = new ProgressBar(context);
				progressBar.setId(7);
				FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				progressBarParams.gravity = Gravity.CENTER_HORIZONTAL;
				progressBarParams.gravity = Gravity.CENTER_VERTICAL;
				progressBarParams.gravity = Gravity.CENTER;
				frame.addView(progressBar, progressBarParams);
				// Cached, so later calls return the same frame and progressBar keeps referring to
				// its bar.
				videoProgressView = frame;
			} else {
				return videoProgressView;
			}
			return videoProgressView;
		} 

		/**
		 * Does nothing if no custom view was shown. Afterwards customView is cleared,
		 * so a second call does nothing.
		 */
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			if (customView == null){
				return;
			}
			customView.setVisibility(View.GONE); 
			// Only the frame is removed: a moved VideoView, this web view and the container's
			// visibility stay as they are.
			customViewContainer.removeView(customView);
			customView = null;
			// Tells WebView that its fullscreen view has been dismissed.
			if(customViewCallback != null)
				customViewCallback.onCustomViewHidden();
			setVisibility(View.VISIBLE);
			customViewCallback = null; 
		} 

		@Override
		public void onCompletion(MediaPlayer mp) {
			// When the video ends, fullscreen closes through the same path the page uses.
			onHideCustomView();
		} 

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false marks the error as unhandled, so MediaPlayer then calls
			// onCompletion, which hides the custom view.
			return false;
		} 

		@Override
		public void onPrepared(MediaPlayer mp) {
			customViewCallback.onCustomViewHidden();
		} 

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			// Older overload: logs source, line and text at verbose level, then runs the default
			// handling.
			Log.v("ChromeClient", "invoked: onConsoleMessage() - " + sourceID + ":" + lineNumber + " - " + message);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage msg){
			Log.v("ChromeClient", msg.message() + " -- From line " + msg.lineNumber() + " of " + msg.sourceId());
			// Returning true marks the message as handled, so WebView does not log it again
			// itself.
			return true;
		} 
	}
}
