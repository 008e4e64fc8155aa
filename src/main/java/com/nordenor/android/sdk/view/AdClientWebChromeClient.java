/*
 * Handles the requests that the ad's web content makes of the browser chrome: opening new windows,
 * showing confirm and alert dialogs, and printing console messages. Each new-window request gets a
 * fresh WebView whose DestroyAndOpenBrowserWebViewClient is built from the flags stored through
 * the setters. Those setters therefore only affect windows opened after they are called. Console
 * messages are passed on to the owning ad view.
 */
package com.nordenor.android.sdk.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The webChrome, when the webPage is used, this used to manage external events from the webpage
 *
 */
public class AdClientWebChromeClient extends WebChromeClient {

	
	@SuppressWarnings("unused")
	private String clickedResult = "";
	/**
	 * Ad view that receives every console message through sendJSErrorMessage.
	 */
	private AbstractAdClientView adClientView;
	/**
	 * Set together with installActionSubId by setDirectFileDownload and handed unchanged to each
	 * popup's client.
	 */
	private boolean directFileDownload;
	private String installActionSubId;
	
	/**
	 * If either in-app flag is true, the popup client gets true for its in-app argument.
	 */
	private boolean inAppUrlLanding;
	private boolean mInAppHtmlTarget;

	public AdClientWebChromeClient(final AbstractAdClientView adClientView) {
		this.adClientView = adClientView;
	}

	

	@SuppressWarnings("deprecation")
	@Override
    public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
	
		// A new WebView, on the requesting view's context, is created for every window request. It
		// is handed back through the WebViewTransport carried in resultMsg, and sendToTarget
		// delivers it so the new window's content loads there. Returning true reports that a
		// window was supplied.
		final WebView newWebView = new WebView(view.getContext());
		final DestroyAndOpenBrowserWebViewClient newWvc = new DestroyAndOpenBrowserWebViewClient(newWebView, inAppUrlLanding
				|| mInAppHtmlTarget, directFileDownload, installActionSubId);
		// One client object serves as both the download listener and the web view client, so
		// downloads and navigation in the popup follow the same settings.
		newWebView.setDownloadListener(newWvc);
		newWebView.setWebViewClient(newWvc);
	    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
    	transport.setWebView(newWebView);
    	resultMsg.sendToTarget();
		return true;
		
    }

	public void setDirectFileDownload(final boolean directFileDownload, final String installActionSubId) {
		this.directFileDownload = directFileDownload;
		this.installActionSubId = installActionSubId;
	}
	
	
	public boolean isInAppUrlLanding() {
		return inAppUrlLanding;
	}



	public void setInAppUrlLanding(final boolean inAppUrlLanding) {
		this.inAppUrlLanding = inAppUrlLanding;
	}



	/**
	 * (non-Javadoc)
	 * @see android.webkit.WebChromeClient#onJsConfirm(android.webkit.WebView, java.lang.String, java.lang.String, android.webkit.JsResult)
	 */
	@Override
	public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
		// The dialog can't be cancelled by back or an outside touch, so the JsResult is settled
		// only by the OK or Cancel button.
		final AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setTitle(null).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						result.confirm();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						result.cancel();
					}
				}).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		return true;

	}

	@Override
	public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
		// Uses the same two-button, non-cancelable dialog as onJsConfirm, so Cancel on an alert
		// calls result.cancel().
		final AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setTitle(null).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						result.confirm();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						result.cancel();
					}
				}).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		return true;
	}

	@Override
	@TargetApi(8)
	public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
		Log.d("AdClientSDK", "ConsoleMessage : " + consoleMessage.message());
		// Every console message is forwarded, whatever its level, not only errors.
		adClientView.sendJSErrorMessage(consoleMessage.message());
		return super.onConsoleMessage(consoleMessage);
	}

	public void setInAppHtmlTarget(final boolean inAppHtmlTarget) {
		this.mInAppHtmlTarget = inAppHtmlTarget;
	}
}
