/*
 * Forwards pause and resume to a WebView through WebViewPauser, only on API level 11 or later,
 * where WebView.onPause and onResume are public, and only when a WebView was given.
 */
package unnamed;

import android.os.Build;
import android.webkit.WebView;

public class WebViewLifecycle {
  private final WebView webView;

  public WebViewLifecycle(WebView o) {
    webView = o;
  }

  public void pause() {
    if (webView != null && Build.VERSION.SDK_INT >= 11) {
      new WebViewPauser(webView).pause();
    }
  }

  public void resume() {
    if (webView != null && Build.VERSION.SDK_INT >= 11) {
      new WebViewPauser(webView).resume();
    }
  }
}
