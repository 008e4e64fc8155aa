package unnamed;

import android.webkit.WebView;

/**
 * Base of the ad wrappers (banner view, interstitial, rewarded). The lifecycle calls reach the
 * wrapped WebView when the ad is one; other ads override them and call super.
 */
public abstract class WebViewHost {

  protected abstract WebView getWebView();

  public void pause() {
    new WebViewLifecycle(getWebView()).pause();
  }

  public void resume() {
    new WebViewLifecycle(getWebView()).resume();
  }

  public void destroy() {
    WebView webView = getWebView();
    if (webView != null) {
      webView.destroy();
    }
  }
}
