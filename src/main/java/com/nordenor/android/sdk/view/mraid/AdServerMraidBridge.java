/*
 * Object exposed to the ad page's JavaScript. Its @JavascriptInterface methods let the page log,
 * expand, close, open links, show native dialogs and set expand and download options on its
 * AdClientView. Calls that change the view are wrapped in view.post so they run on the view's
 * thread rather than the thread JavaScript calls in on; the others run directly. It owns the
 * single AdServerExpansionMetrics for the view, which setExpandProperties fills and
 * getAdServerExpansionMetrics hands out.
 */
package com.nordenor.android.sdk.view.mraid;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.nordenor.android.sdk.view.AdClientView;

public class AdServerMraidBridge {
	
	private final AdClientView view;
	private AdServerExpansionMetrics adServerExpansionMetrics;
	
	public AdServerMraidBridge(AdClientView view) {
		this.view = view;
		adServerExpansionMetrics = new AdServerExpansionMetrics(view);
	}

	@JavascriptInterface
	public void sendJSErrorMessage(final String message) {
		Log.d("AdClientSDK", "JSErrorMessage : " + message );
		view.post(new Runnable() {
			public void run() {
				view.sendJSErrorMessage(message);
			}
		});
	}
	
	@JavascriptInterface
	public void logEntry(String message) {
		Log.d("AdClientSDK", message);
	}
	
	@JavascriptInterface
	public void setPlacementType(int placementType) {
		view.setPlacementType(AdServerMRAIDPlacementType.getPlacementTypeByCode(placementType));
	}
	
	@JavascriptInterface
	public void expand() {
		view.post(new Runnable() {
			public void run() {
				view.resize();
			}
		});
	}
	
	@JavascriptInterface
	public void expand(final String url) {
		view.post(new Runnable() {
			public void run() {
				view.resize(url);
			}
		});
	}
	
	@JavascriptInterface
	public void close() {
		view.post(new Runnable() {
			public void run() {
				view.close();
			}
		});
	}
	
	@JavascriptInterface
	public void open(final String url) {
		view.post(new Runnable() {
			public void run() {
				// A null URL is dropped with no effect.
				if (url == null) {
					return;
				}
				String m = url;
				if (!m.startsWith("http://") && !m.startsWith("https://")) {
					m = "http://" + m;
				}
				// The URL loads in this view only when handleUrlLoading returns false.
				if (!view.getWebViewClient().handleUrlLoading(view, m)) {
					view.loadUrl(m);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void setExpandProperties(final String jsonProperties) {
		// Runs on the JavaScript call thread; readJson posts its own UI work.
		adServerExpansionMetrics.readJson(jsonProperties);
	}

	public AdServerExpansionMetrics getAdServerExpansionMetrics() {
		return adServerExpansionMetrics;
	}
	
	@JavascriptInterface
	public void showNativeMessageDialog(final String message,final String buttonName) {
		Log.d("AdClientSDK", "showNativeMessageDialog : " + message+",   "+buttonName );
		view.post(new Runnable() {
			public void run() {
				// A new dialog object is made for each call, so button labels never carry over
				// from an earlier call.
				NativeMessageDialog nmd = new NativeMessageDialog(view);
				nmd.showDialog(message,buttonName);
			}
		});
	}
	
	@JavascriptInterface
	public boolean getDirectFileDownload() {
		return view.getWebViewClient().isDirectFileDownload();
	}

	@JavascriptInterface
	public String getInstallActionSubId() {
		return view.getWebViewClient().getInstallActionSubId();
	}

	@JavascriptInterface
	public void setDirectFileDownload(boolean isEnable, String subId) {
		// A null subId falls back to the sub-id the web view client already holds, so the page can
		// toggle direct download without repeating it.
		view.setDirectFileDownload(isEnable, ((subId == null) ? getInstallActionSubId() : subId));
	}
}
