// Stand-in for part of the RenviZo ad SDK that the in-tree RenviZo views call: only the members called; it serves no ads and makes no network traffic.
package unnamed;

import android.webkit.WebView;

import com.renvizo.android.MASTAdView.MASTAdView;

/** Loads no ad: each request ends with "no ad" on the view's thread. */
public class AdLoader {
    private static final AdLoader INSTANCE = new AdLoader();

    public static AdLoader getInstance(WebView webView) {
        return INSTANCE;
    }

    public void load(final MASTAdView view, String site, String zone, UserProfile userProfile, boolean test,
                     String campaign, String adType, String formats, int formatCode, int placementCode,
                     String appType, String refUrl, String xForwarded, boolean flag) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.handleNoAd();
            }
        });
    }
}
