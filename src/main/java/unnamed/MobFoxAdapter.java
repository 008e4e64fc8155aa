/*
 * Builds MobFox banners and interstitials keyed by the inventory hash read from the network
 * config. Each request creates the MobFox object, attaches a listener that reports to the ad
 * client view, and starts loading immediately. It returns a wrapper whose pause and resume run the
 * base behaviour first and then pass the call on to the MobFox object.
 */
package unnamed;

import android.content.Context;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.interstitialads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class MobFoxAdapter extends AdNetworkAdapter {

    private String inventoryHash;

    public MobFoxAdapter(AdNetwork adNetwork, JSONObject jsonResponse) throws JSONException {
        super(adNetwork);
        inventoryHash = getAdNetworkParameter(jsonResponse, ConfigKey.INVENTORY_HASH);
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        // The banner and its layout params use the ad type's width and height exactly as given,
        // with no density scaling. The banner is centred both ways inside a RelativeLayout parent.
        final Banner banner = new Banner(context, adType.getWidth(), adType.getHeight());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(adType.getWidth(), adType.getHeight());
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        banner.setLayoutParams(rl);
        banner.setListener(new MobFoxBannerListener(adClientView));
        banner.setInventoryHash(inventoryHash);
        banner.load();
        // The anonymous wrapper holds the final banner reference, so lifecycle calls reach the
        // same instance that is loading.
        return new ViewAdWrapper(banner) {
            @Override
            public void pause() {
                super.pause();
                banner.onPause();
            }

            @Override
            public void resume() {
                super.resume();
                banner.onResume();
            }
        };
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, final AbstractAdClientView adClientView) throws Exception {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        final MobFoxInterstitialListener listener = new MobFoxInterstitialListener(adClientView);
        interstitialAd.setListener(listener);
        interstitialAd.setInventoryHash(inventoryHash);
        // Loading starts here; showAd later calls show on this same object.
        interstitialAd.load();

        return new ProvidedInterstitial(interstitialAd) {
            @Override
            public void showAd() {
                if (interstitialAd != null) {
                    interstitialAd.show();
                } else {
                    listener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                }
            }

            @Override
            public void pause() {
                // Base pause and resume run before the interstitial's own calls, the same order
                // the banner wrapper uses.
                super.pause();
                if (interstitialAd != null) {
                    interstitialAd.onPause();
                }
            }

            @Override
            public void resume() {
                super.resume();
                if (interstitialAd != null) {
                    interstitialAd.onResume();
                }
            }
        };
    }

}
