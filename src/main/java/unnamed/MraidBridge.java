/*
 * Exposes ad-view actions to the ad's JavaScript through @JavascriptInterface methods, which the
 * WebView calls on its own bridge thread rather than the UI thread. Calls that change views (error
 * report, expand, close, open, dialog) are handed to adView.postRunnable; simple setters and
 * getters act directly. Download mode and sub-id are read from the ad view's AdWebViewClient. open
 * routes its URL through that client's handleUrlLoading, so links opened from script follow the
 * same rules as links clicked in the page.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AdClientView;

public class MraidBridge {

    private static final String TAG = "AdClientSDK";

    private final AdClientView adView;

    private MraidPlacementProperties expandController;

    public MraidBridge(final AdClientView adView) {
        this.adView = adView;
        // One properties object per bridge; setExpandProperties updates it and getExpandController
        // exposes it.
        this.expandController = new MraidPlacementProperties(adView);
    }

    @JavascriptInterface
    public void sendJSErrorMessage(final String message) {
        AdClientLog.d(TAG, "JSErrorMessage : " + message);

        adView.postRunnable(new Runnable() {
            @Override
            public void run() {
                adView.reportError(message);
            }
        });

    }

    @JavascriptInterface
    public String getVersion() {
        AdClientLog.d(TAG, "getVersion : " + "3.5");

        return "3.5";
    }

    @JavascriptInterface
    public void logEntry(String entry) {
        AdClientLog.d(TAG, entry, null);
    }

    @JavascriptInterface
    public void setPlacementType(int type) {
        // The script sends an integer code, which is mapped to a PlacementType here.
        adView.setPlacementType(PlacementType.fromTypeCode(type));
    }

    @JavascriptInterface
    public void expand() {
        adView.postRunnable(new Runnable() {
            @Override
            public void run() {
                adView.expandAd();
            }
        });
    }

    @JavascriptInterface
    public void expand(final String url) {
        adView.postRunnable(new Runnable() {
            @Override
            public void run() {
                adView.expandToUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        // In fullscreen direct-download mode the close is only flagged;
        // AdWebViewClient.onDownloadStart performs it once a download starts.
        if (adView.isFullscreen() && adView.getWebViewClient().isDirectFileDownload()) {
            adView.setClosePending(true);
        } else {
            adView.postRunnable(new Runnable() {

                @Override
                public void run() {
                    adView.closeAd();
                }

            });
        }
    }

    @JavascriptInterface
    public void open(final String url) {
        // The listener is notified right away on the bridge thread, before the deferred navigation
        // runs and even when the url is null.
        if (adView.getAdListener() != null) {
            adView.getAdListener().onAdOpened();
        }
        adView.postRunnable(new Runnable() {

            @Override
            public void run() {
                if (url == null) {
                    return;
                }
                String modifiedUrl = url;
                if (!modifiedUrl.startsWith("http://") && !modifiedUrl.startsWith("https://")) {
                    modifiedUrl = "http://" + modifiedUrl;
                }

                // If the client does not handle the URL elsewhere, it is loaded in the ad view
                // itself.
                if (!adView.getWebViewClient().handleUrlLoading(adView, modifiedUrl)) {
                    adView.loadUrl(modifiedUrl);
                }
            }

        });
    }

    @JavascriptInterface
    public void setExpandProperties(String json) {
        expandController.updateFromJson(json);
    }

    public MraidPlacementProperties getExpandController() {
        return expandController;
    }

    @JavascriptInterface
    public void showNativeMessageDialog(final String message, final String buttons) {
        AdClientLog.d(TAG, "showNativeMessageDialog : " + message + ",   " + buttons);

        adView.postRunnable(new Runnable() {
            @Override
            public void run() {
                NativeDialogBridge dialog = new NativeDialogBridge(adView);
                dialog.showDialog(message, buttons);
            }
        });
    }

    @JavascriptInterface
    public boolean getDirectFileDownload() {
        // Auto-boxes the flag and then unboxes it again on return.
        Boolean directFileDownload = adView.getWebViewClient().isDirectFileDownload();
        return directFileDownload;
    }

    @JavascriptInterface
    public String getInstallActionSubId() {
        String subId = adView.getWebViewClient().getInstallActionSubId();
        return subId;
    }

    @JavascriptInterface
    public void setDirectFileDownload(boolean value, String subId) {
        // A null subId keeps the sub-id that is currently set, so the script can change the mode
        // alone.
        if (subId == null) {
            subId = getInstallActionSubId();
        }
        adView.setDirectFileDownload(value, subId);
    }

    @JavascriptInterface
    public void fireImpressions() {
        AdClientLog.d(TAG, "FROM TEMPLATE fireImpressions !!!!!!!!!!!!!!");
        TrackingHelper.fireImpressions(adView);
    }

    @JavascriptInterface
    public void fireClicks() {
        AdClientLog.d(TAG, "FROM TEMPLATE fireClicks!!!!!!!!!!!!!!");
        if (adView.getAdListener() != null)
            adView.getAdListener().onAdClicked();
        TrackingHelper.fireClicks(adView);
    }

}
