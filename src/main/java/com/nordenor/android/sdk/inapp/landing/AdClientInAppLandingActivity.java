/*
 * Shows an ad landing URL, passed as intent data, in an embedded WebView with a header close
 * button and a tap-to-retry error state. Page callbacks drive the view between loading, error and
 * content states, using two shared flags. isErrorOccurred makes a finished page show the error
 * instead of content. Store links and non-web schemes are handed to other apps, and the activity
 * then closes.
 */
package com.nordenor.android.sdk.inapp.landing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdClientInAppLandingActivity extends Activity {

    private static final String TAG = AdClientInAppLandingActivity.class.getSimpleName();
    /**
     * Used as a plain prefix for contains, and as a regular expression for replaceAll, to rewrite
     * store web links into market scheme links.
     */
    private static final String HTTP_GOOGLE_PLAY_PREFIX = "https://play.google.com/store/apps/";
    private static final String MARKET_GOOGLE_PLAY_PREFIX = "market://";

    private AdClientInAppLandingView adClientInAppLandingView;
    private String rootUrl;
    private boolean isLoading;
    private boolean isErrorOccurred = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        adClientInAppLandingView = new AdClientInAppLandingView(this);
        setContentView(adClientInAppLandingView);

        adClientInAppLandingView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdClientInAppLandingActivity.this.finish();
            }
        });

        adClientInAppLandingView.setReloadContentListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adClientInAppLandingView.webView != null) {
                    // The error flag is cleared before reloading, so the next onPageFinished shows
                    // content unless the retry also fails.
                    isErrorOccurred = false;
                    adClientInAppLandingView.webView.reload();
                }
            }
        });

        adClientInAppLandingView.webView.setWebViewClient(new AdClientLandingWebViewClient());
        adClientInAppLandingView.webView.setWebChromeClient(new AdClientLandingChromeWebViewClient());

        Intent intent = getIntent();
        // Without a URL there is nothing to show, so the activity finishes at once.
        if (intent != null && intent.getData() != null) {
            rootUrl = intent.getData().toString();

            adClientInAppLandingView.webView.loadUrl(rootUrl);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (adClientInAppLandingView.webView != null && adClientInAppLandingView.webView.canGoBack()) {
            // A load in progress is stopped before going back, and the error flag is reset so the
            // earlier page is not shown as failed.
            if (isLoading) {
                adClientInAppLandingView.webView.stopLoading();
                isLoading = false;
            }
            isErrorOccurred = false;
            adClientInAppLandingView.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The activity finishes whether or not an app handled the URL, so an unhandled scheme closes
     * the landing page after only a log entry.
     */
    private void startActivityForNonHttpHost(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "No activity to handle: " + url, e);
        }
        finish();
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the navigation away from the WebView, and
     * false lets the WebView load it.
     */
    class AdClientLandingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + s);

            boolean result = true;

            if (s.startsWith("http://") || s.startsWith("https://")) {
                if (s.contains(HTTP_GOOGLE_PLAY_PREFIX)) {
                    s = s.replaceAll(HTTP_GOOGLE_PLAY_PREFIX, MARKET_GOOGLE_PLAY_PREFIX);
                    startActivityForNonHttpHost(s);
                } else {
                    result = false;
                }
            } else {
                startActivityForNonHttpHost(s);
            }
            return result;
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isLoading = true;

            adClientInAppLandingView.showLoading();
            Log.d(TAG, "onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            isLoading = false;

            // onReceivedError sets the flag before the page finishes, so a failed load ends on the
            // error screen instead of the blank WebView.
            if (!isErrorOccurred) {
                adClientInAppLandingView.showWebContent();
            } else {
                adClientInAppLandingView.showError();
            }

            Log.d(TAG, "onPageFinished: " + (isErrorOccurred ? "[-]" : "[+]") + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            isLoading = false;
            // The flag stays set until a retry or a back navigation clears it.
            isErrorOccurred = true;

            adClientInAppLandingView.showError();
            Log.d(TAG, "onReceivedError: [" + errorCode + " " + description + " " + failingUrl);
        }
    }

    class AdClientLandingChromeWebViewClient extends WebChromeClient {

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            super.getVisitedHistory(callback);
        }
    }
}
