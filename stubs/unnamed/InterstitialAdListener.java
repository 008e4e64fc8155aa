// Stand-in for part of the RenviZo ad SDK that the in-tree RenviZo views call: only the members called; it serves no ads and makes no network traffic.
package unnamed;

import com.renvizo.android.MASTAdView.MASTAdView;

public interface InterstitialAdListener extends AdListener {
    void onAdShown(MASTAdView adView);

    void onAdClick(MASTAdView adView);
}
