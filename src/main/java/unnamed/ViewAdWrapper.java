/*
 * Wraps an ad View, exposes it as a WebView only when it is one, and always reports that it need
 * not stay attached.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

public class ViewAdWrapper extends WebViewHost {
  private final View view;

  public ViewAdWrapper(View view) {
    this.view = view;
  }

  public View getView() {
    return view;
  }

  @Override
  protected WebView getWebView() {
    return view instanceof WebView ? (WebView) view : null;
  }

  public boolean keepAttached() {
    return false;
  }
}
