package unnamed;

import android.webkit.WebView;

/**
 * An interstitial supplied by an ad network. Adapters override showAd and, where the network
 * needs it, the lifecycle calls.
 */
public class ProvidedInterstitial extends WebViewHost {
  private final Object interstitial;

  public ProvidedInterstitial(Object interstitial) {
    this.interstitial = interstitial;
  }

  public Object getInterstitial() {
    return interstitial;
  }

  @Override
  protected WebView getWebView() {
    return interstitial instanceof WebView ? (WebView) interstitial : null;
  }

  public void showAd() {

  }
}
