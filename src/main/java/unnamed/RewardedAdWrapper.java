/*
 * Wraps a rewarded ad object of any type and exposes it as a WebView only when it is one;
 * otherwise getWebView yields null.
 */
package unnamed;

import android.webkit.WebView;

public class RewardedAdWrapper extends WebViewHost {
  final Object rewarded;

  public RewardedAdWrapper(Object rewarded) {
    this.rewarded = rewarded;
  }

  public Object getRewarded() {
    return rewarded;
  }

  @Override
  protected WebView getWebView() {
    return rewarded instanceof WebView ? (WebView) rewarded : null;
  }

  public void showAd() {

  }
}
