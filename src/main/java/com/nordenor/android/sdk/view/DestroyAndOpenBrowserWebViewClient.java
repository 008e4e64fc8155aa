/*
 * Decides how a WebView ad handles link taps and file downloads. shouldOverrideUrlLoading records
 * the last two URLs and hands off to overrideUrlLoading. That method sends http(s) links to an
 * in-app landing activity, back to the WebView for a direct download, or out to a browsable app.
 * onDownloadStart then either starts a download and install through DownloadFacade, passing the
 * previously loaded URL, or opens the file URL outside. The constructor flags choose between these
 * paths and never change afterwards.
 */
package com.nordenor.android.sdk.view;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.inapp.landing.AdClientInAppLanding;
import com.nordenor.android.sdk.install.DownloadCompleteReceiver;
import com.nordenor.android.sdk.install.DownloadFacade;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DestroyAndOpenBrowserWebViewClient extends WebViewClient implements DownloadListener {
    private WebView newWebView;
    private boolean inAppUrlLanding;
    private boolean directFileDownload;
    /**
     * Takes currentUrl's old value on each overridden load, so it holds the URL before the latest
     * one and goes along with downloads.
     */
    private String previousUrl;
    private String currentUrl;
    private String installActionSubId;

    public DestroyAndOpenBrowserWebViewClient(WebView newWebView, boolean inAppUrlLanding, boolean directFileDownload, String installActionSubId) {
        this.newWebView = newWebView;
        this.inAppUrlLanding = inAppUrlLanding;
        this.directFileDownload = directFileDownload;
        this.installActionSubId = installActionSubId;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("AdClientSDK", "shouldOverrideUrlLoading url = " + url);
        previousUrl = currentUrl;
        currentUrl = url;
        return overrideUrlLoading(view, url);
    }

    public boolean overrideUrlLoading(WebView view, String urlString) {
        String parsedUrl = null;
        try {
            // If decoding throws, the raw string is used instead, so parsedUrl is never null
            // below.
            parsedUrl = URLDecoder.decode(urlString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            parsedUrl = urlString;
        }
        if (isExternalAppLink(urlString)) {
            // The marker is looked for in the decoded text, so a percent-encoded marker also
            // selects in-app landing.
            if (!directFileDownload && (inAppUrlLanding || parsedUrl.contains("[inapp]"))) {
                // If the landing activity cannot be started, control falls through to opening the
                // URL in a browsable app.
                if (AdClientInAppLanding.startInAppLandingActivity(view.getContext(), urlString.replace("[inapp]", ""))) {
                    return true;
                }
            } else if (directFileDownload && isDirectDownloadSupported(view.getContext())) {
                // Returning false lets the WebView load the URL itself, so a resulting download
                // can reach onDownloadStart when this client is the view's download listener.
                return false;
            }
            // Reached when in-app landing failed, or when direct download is off or unsupported.
            Util.openBrowsableIfPossible(view.getContext(), urlString);
            return true;
        }
        return false;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // With direct downloads off, download requests are ignored.
        if (directFileDownload) {
            if (isDirectDownloadSupported(newWebView.getContext())) {
                new DownloadFacade(newWebView.getContext()).downloadAndInstall(url, userAgent, contentDisposition, previousUrl, installActionSubId);
            } else {
                // Without download support, the file URL is handed to an outside app instead.
                Util.openBrowsableIfPossible(newWebView.getContext(), url);
            }
        }
    }

    private static boolean isExternalAppLink(String url) {
        return startsWithIgnoreCase(url, "http://") || startsWithIgnoreCase(url, "https://");
    }

    private static boolean startsWithIgnoreCase(String str, String ignoredCaseString) {
        return str.regionMatches(true, 0, ignoredCaseString, 0, ignoredCaseString.length());
    }

    private static boolean isDirectDownloadSupported(Context context) {
        // All three must hold: API 9 or later, an available completion receiver and writable
        // external storage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                DownloadCompleteReceiver.isAvailable(context) &&
                new DownloadFacade(context).isExternalStorageWritable();
    }
}
