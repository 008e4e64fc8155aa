/*
 * Receives the ad WebView's key, navigation, page-finish, error and download callbacks and routes
 * them. For http and https links, handleUrlLoading either opens an in-app landing page, lets the
 * WebView load the link so a direct download can start, or opens it in an external app.
 * onDownloadStart then either runs DownloadFacade's download-and-install or opens the URL
 * externally. The flags set through setDirectFileDownload, setInAppUrlLanding and
 * setInAppHtmlTarget pick the route, and shouldOverrideUrlLoading keeps the last two URLs it saw.
 */
package com.nordenor.android.sdk.view;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.inapp.landing.AdClientInAppLanding;
import com.nordenor.android.sdk.install.DownloadCompleteReceiver;
import com.nordenor.android.sdk.install.DownloadFacade;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * WebView client interface, used to get events from the webView and their client code.
 *
 */
public class AdClientWebViewClient extends WebViewClient implements DownloadListener {


	/**
	 * URL seen just before the latest navigation. It is passed to downloadAndInstall along with
	 * the download URL.
	 */
	private String previousUrl;
	private String currentUrl;
	
	private final AbstractAdClientView adClientView;
	private boolean directFileDownload;
	private String installActionSubId;
	private boolean inAppUrlLanding;
	private boolean mInAppHtmlTarget;

	public AdClientWebViewClient(final AbstractAdClientView adClientView) {
		this.adClientView = adClientView;
	}

	public void setDirectFileDownload(final boolean directFileDownload, final String installActionSubId) {
		this.directFileDownload = directFileDownload;
		this.installActionSubId = installActionSubId;
		// Clears the navigation history, so previousUrl reflects only navigations made after these
		// settings were applied.
		previousUrl = null;
		currentUrl = null;
	}

	public void setInAppUrlLanding(final boolean inAppUrlLanding) {
		this.inAppUrlLanding = inAppUrlLanding;
	}

	/**
	 * (non-Javadoc)
	 * @see android.webkit.WebViewClient#shouldOverrideKeyEvent(android.webkit.WebView, android.view.KeyEvent)
	 */
	@Override
	public boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
		// The listed hardware keys are claimed by returning true, so the page never receives them.
		// All other keys still reach the page.
		boolean handled;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_POWER:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url1) {
		Log.d("AdClientSDK", "shouldOverrideUrlLoading url = " + url1);
		// The history is shifted before handling, so a download that starts from this URL sees the
		// page before it as previousUrl.
		previousUrl = currentUrl;
		currentUrl = url1;
		return handleUrlLoading(view, url1);
	}

	/**
	 * Returning true consumes the URL and the WebView does not load it. Returning false lets the
	 * WebView load it, which is always the case for URLs that are not http or https.
	 */
	public boolean handleUrlLoading(final WebView view, final String url) {
		boolean handled = false;

		String decodedUrl;
		try {
			// The decoded form is used only to look for the "[inapp]" marker, so a percent-encoded
			// one such as "%5Binapp%5D" is found too.
			decodedUrl = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// won't happen
			e.printStackTrace();
			decodedUrl = url;
		}
		if (isExternalAppLink(url)) {
			final boolean inApp = mInAppHtmlTarget || inAppUrlLanding || decodedUrl.contains("[inapp]");
			// If the landing activity can't be started, control falls to the else branch. Because
			// inApp is true there, the URL is then opened with openBrowsableIfPossible.
			if (inApp && AdClientInAppLanding.startInAppLandingActivity(view.getContext(), url.replace("[inapp]", ""))) {
				handled = true;
			} else {
				// Leaving the URL to the WebView lets the server's response trigger
				// onDownloadStart.
				if (!inApp && directFileDownload && isDirectDownloadSupported(view.getContext())) {
					handled = false;
				} else {
					Util.openBrowsableIfPossible(view.getContext(), url);
					handled = true;
				}
			}
		}
		return handled;
	}

	private static boolean isExternalAppLink(String url) {
		return startsWithIgnoreCase(url, "http://") || startsWithIgnoreCase(url, "https://");
	}

	private static boolean startsWithIgnoreCase(String s, String prefix) {
		// regionMatches returns false, without throwing, when s is shorter than the prefix.
		return s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	private boolean isBrowserDownload() {
		return directFileDownload && !isDirectDownloadSupported(adClientView.getContext());
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		// AdClientView uses this callback to move a pending load from LOADING to DEFAULT.
		adClientView.onPageFinished();
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description,
			final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Log.e("AdClientSDK", "AdClientWebViewClient  onReceivedError (" + errorCode + ", \"" + description + "\")");
		// Forwarded as text such as "errorCode: -2, description: net::ERR_NAME_NOT_RESOLVED".
		adClientView.sendJSErrorMessage("errorCode: " + errorCode + ", description: " + description);
	}

	@Override
	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
			final String mimetype, final long contentLength) {
		// Downloads are ignored when directFileDownload is false.
		if (directFileDownload) {
			if (isDirectDownloadSupported(adClientView.getContext())) {
				new DownloadFacade(adClientView.getContext()).downloadAndInstall(url, userAgent, contentDisposition,
						previousUrl, installActionSubId);
			} else {
				Util.openBrowsableIfPossible(adClientView.getContext(), url);
			}
		}
	}

	private static boolean isDirectDownloadSupported(final Context context) {
		// Needs API level 9 or higher, an available DownloadCompleteReceiver and writable external
		// storage. If any of these fails, downloads are opened in an external app instead.
		return Build.VERSION.SDK_INT >= 9 && DownloadCompleteReceiver.isAvailable(context)
				&& new DownloadFacade(context).isExternalStorageWritable();
	}

	public boolean isDirectFileDownload() {
		return directFileDownload;
	}

	public String getInstallActionSubId() {
		return installActionSubId;
	}

	public void setInAppHtmlTarget(final boolean inAppHtmlTarget) {
		this.mInAppHtmlTarget = inAppHtmlTarget;
	}
	
	
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
		super.onReceivedSslError(view, handler, error);
		Log.e("AdClientSDK", "AdClientWebViewClient  onReceivedSslError error: " + error);
    }
	
}
