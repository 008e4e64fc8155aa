/*
 * Receives navigation, key, error and download callbacks from an ad's WebView and decides where
 * each link goes: the Play Store app, the in-app landing screen, an external browser, or the
 * WebView itself. Setters store the download mode, sub-id, HTML target and in-app flag, and each
 * URL override records the current and previous URL. When direct download is on, handleUrlLoading
 * lets http links load in the WebView so that file responses reach onDownloadStart.
 * onDownloadStart then either downloads and installs or opens the link in a browser, and
 * afterwards closes the ad or finishes its hosting activity.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordenor.android.sdk.inapp.landing.AdClientInAppLanding;
import com.nordenor.android.sdk.install.DownloadCompleteReceiver;
import com.nordenor.android.sdk.install.DownloadFacade;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientSdkActivity;
import com.nordenor.android.sdk.view.AdClientView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AdWebViewClient extends WebViewClient implements DownloadListener {

	private static final String TAG = "AdClientSDK";

	private final AbstractAdClientView adView;
	/**
	 * When true, http links are left to the WebView and downloads are handled here; otherwise
	 * onDownloadStart ignores downloads.
	 */
	private boolean directFileDownload = false;
	private String installActionSubId;
    /**
     * Rolling two-entry history updated by both shouldOverrideUrlLoading overloads; previousUrl is
     * passed to the downloader as the page that led to the file.
     */
    private String currentUrl, previousUrl;
    private boolean inAppUrlLanding;
    /**
     * Only the value "_blank" makes links open outside the app; null or any other target keeps
     * them in-app.
     */
    private String htmlTarget;

	public AdWebViewClient(AbstractAdClientView adView) {
		this.adView = adView;
	}

	public void setDownloadParams(boolean directFileDownload, String installActionSubId){
		this.directFileDownload = directFileDownload;
		this.installActionSubId = installActionSubId;
        // Clears the URL history so a download in the next ad does not inherit this ad's previous
        // page.
        this.previousUrl = null;
        this.currentUrl = null;
	}

    public void setInAppUrlLanding(boolean value) {
        this.inAppUrlLanding = value;
    }

	/**
	 * Keeps these hardware and system keys from being handled by the web content.
	 */
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		// Returning true keeps the WebView from handling these keys, so they go to the host; every
		// other key returns false.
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
			return true;
		}
		return false;
	}

	@TargetApi(21)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		AdClientLog.d(TAG, "shouldOverrideUrlLoading url = " + request.getUrl().toString());
        // The old current URL must be shifted into previousUrl before it is overwritten, or the
        // history would lose it.
        this.previousUrl = this.currentUrl;
        this.currentUrl = request.getUrl().toString();
		return handleUrlLoading(view, request.getUrl().toString());
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdClientLog.d(TAG, "shouldOverrideUrlLoading url = " + url);
        this.previousUrl = this.currentUrl;
        this.currentUrl = url;
		return handleUrlLoading(view, url);
	}

	/**
	 * Returns true when the URL was handled outside the WebView, and false to let the WebView load
	 * it. The check order is: Play Store, then direct download, then in-app landing, then browser.
	 */
	public boolean handleUrlLoading(WebView view, String url) {
		String decoded = url;
		try {
			// On failure the raw URL is used unchanged for the prefix checks.
			decoded = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			AdClientLog.d(TAG, e.getMessage(), e);
		}
		if ((decoded.startsWith("https://play.google.com/store/apps/") || decoded.startsWith("http://play.google.com/store/apps/"))
				&& openPlayStore(url.replaceFirst("https?://play.google.com/store/apps/", "market://"))) {
			return true;
		}
		// Non-http schemes return false and are left to the WebView.
		if (isHttpUrl(decoded)) {
			// Returning false lets the page load, and a file response then triggers
			// onDownloadStart.
			if (directFileDownload && canDownloadDirectly(view.getContext())) {
				return false;
			}
			// The landing activity is tried only when in-app loading applies; if it is skipped or
			// fails to start, the browser result is returned.
			if (!shouldLoadInApp(decoded) || !launchInTarget(view.getContext(), decoded)) {
				return Util.openBrowsableIfPossible(view.getContext(), decoded);
			}
			return true;
		}
		return false;

	}

    private boolean shouldLoadInApp(String url) {
        // For example, with inAppUrlLanding false, no "[inapp]" marker and htmlTarget "_blank",
        // this returns false; with htmlTarget null it returns true.
        return inAppUrlLanding || url.contains("[inapp]") || !"_blank".equals(htmlTarget);
    }

    private boolean launchInTarget(Context context, String url) {
        return AdClientInAppLanding.startInAppLandingActivity(context, url);
    }

    private static boolean isHttpUrl(String url) {
		return startsWithIgnoreCase(url, "http://") || startsWithIgnoreCase(url, "https://");
	}

	private static boolean startsWithIgnoreCase(String s, String prefix) {
		return s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		// Notifies the ad view after every finished page, including navigations inside the ad.
		adView.onPageLoaded();

	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
        AdClientLog.e(TAG, "AdClientWebViewClient  onReceivedError (" + errorCode + ", \"" + description + "\")", null);
        adView.reportError("errorCode: " + errorCode + ", description: " + description);
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		// The close and finish steps run only in direct-download mode, whether or not the download
		// itself was possible.
		if (directFileDownload) {
			if (canDownloadDirectly(adView.getContext())) {
				DownloadFacade fileDownloader = new DownloadFacade(adView.getContext());
				fileDownloader.downloadAndInstall(url, userAgent, contentDisposition, previousUrl, installActionSubId);
			} else {
				Util.openBrowsableIfPossible(adView.getContext(), url);
			}
			// A pending close is set by MraidBridge.close when a fullscreen ad tries to close in
			// direct-download mode; it is carried out here after the download is dispatched.
			if (adView.isFullscreen() && adView.isClosePending()) {
				adView.setClosePending(false);
				((AdClientView)adView).closeAd();
			} else {
				finishAdActivity(adView);
			}
		}
	}

	/**
	 * Starts the store activity only when something can resolve the intent, so the caller can fall
	 * back. Any exception is logged and yields false.
	 */
	private boolean openPlayStore(String openStoreUrl) {
		boolean found = false;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(openStoreUrl));
			if (Util.isActivityAvailableForIntent(adView.getContext(), i)) {
				adView.getContext().startActivity(i);
				finishAdActivity(adView);
				found = true;
			}
		} catch (Exception e) {
			AdClientLog.e(TAG, e.getMessage(), e);
		}
		return found;
	}

	private void finishAdActivity(View view) {
		// If the ad view is hosted by an AdClientSdkActivity, finish that activity
		Context context = view.getContext();
		// Only an AdClientSdkActivity host is finished; an ad embedded in another activity is left
		// open.
		if (context != null && context instanceof AdClientSdkActivity) {
			AdClientSdkActivity activity = (AdClientSdkActivity) context;
			activity.finish();
		}
	}

	private static boolean canDownloadDirectly(Context context) {
		// All three conditions must hold: API 9 or above, the receiver available, and writable
		// external storage.
		return android.os.Build.VERSION.SDK_INT >= 9
				&& DownloadCompleteReceiver.isAvailable(context)
				&& new DownloadFacade(context).isExternalStorageWritable();
	}

	public boolean isDirectFileDownload() {
		return directFileDownload;
	}

	public String getInstallActionSubId() {
		return installActionSubId;
	}

    public void setHtmlTarget(String target) {
        this.htmlTarget = target;
    }

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The call to super performs the default WebViewClient handling of the error; the error is
		// logged only after that.
		super.onReceivedSslError(view, handler, error);
		AdClientLog.e(TAG, "AdClientWebViewClient  onReceivedSslError error: " + error, null);
	}
}
