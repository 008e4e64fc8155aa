/*
 * Calls WebView.onPause and onResume, which need API level 11, and skips a null view;
 * WebViewLifecycle does the version check first.
 */
package unnamed;

import android.annotation.TargetApi;
import android.webkit.WebView;

@TargetApi(11)
public class WebViewPauser {
  private final WebView webView;

  public WebViewPauser(WebView webView) {
    this.webView = webView;
  }

  public void pause() {
    if (webView != null) {
      webView.onPause();
    }
  }

  public void resume() {
    if (webView != null) {
      webView.onResume();
    }
  }
}
