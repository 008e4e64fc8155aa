/*
 * Builds myTarget banners, interstitials and native ads for one numeric slot id taken from the
 * network config. Before loading, banner and interstitial requests copy age, gender and language
 * targeting into the SDK's custom params. The banner is added straight into the ad client view and
 * sized in pixels from the ad type's dimensions. Its wrapper passes resume, pause and destroy on
 * to the view.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.my.target.ads.CustomParams;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTargetAdapter extends AdNetworkAdapter {

    private int slotId;

    public MyTargetAdapter(AdNetwork adNetwork, JSONObject jsonResponse) throws JSONException {
        super(adNetwork);
        // getInt throws JSONException when the slot key is missing or not numeric, so the adapter
        // is never built without a slot.
        this.slotId = jsonResponse.getInt(ConfigKey.SLOT_ID.getValue());
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType, final AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        final MyTargetView myTargetView = new MyTargetView(context);
        myTargetView.init(slotId, false);
        setUpCustomParams(myTargetView.getCustomParams(), adClientView.getParamParser().getTargetingParams());
        // The ad client view is made visible and gets the banner as a child here, before the load
        // result is known.
        adClientView.setVisibility(View.VISIBLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Dimensions are scaled by screen density and truncated to int: 320 by 50 at density 2.0
        // becomes 640 by 100 pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (adType.getWidth() * density), (int) (adType.getHeight() * density));
        // Bottom-aligned inside the ad client view.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        myTargetView.setLayoutParams(lp);
        adClientView.addView(myTargetView);
        MyTargetBannerListener listener = new MyTargetBannerListener(adClientView);
        myTargetView.setListener(listener);
        myTargetView.load();
        return new ViewAdWrapper(myTargetView) {
            @Override
            public void resume() {
                // Resume runs the base first and then the view, while pause runs them in reverse
                // order. The view is therefore paused before the wrapper's own state and resumed
                // after it.
                super.resume();
                if (myTargetView != null) {
                    myTargetView.resume();
                }
            }

            @Override
            public void pause() {
                if (myTargetView != null) {
                    myTargetView.pause();
                }
                super.pause();
            }

            @Override
            public void destroy() {
                // The myTarget view is released before the base destroy runs.
                if (myTargetView != null) {
                    myTargetView.destroy();
                }
                super.destroy();
            }
        };
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {
        final InterstitialAd interstitialAd = new InterstitialAd(slotId, context);
        setUpCustomParams(interstitialAd.getCustomParams(), adClientView.getParamParser().getTargetingParams());
        MyTargetInterstitialListener listener = new MyTargetInterstitialListener(adClientView);
        interstitialAd.setListener(listener);
        interstitialAd.load();
        return new ProvidedInterstitial(interstitialAd) {
            @Override
            public void showAd() {
                // The outcome of show arrives through the interstitial listener that was set
                // before load.
                interstitialAd.show();
            }

            @Override
            public void destroy() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                super.destroy();
            }
        };
    }

    /**
     * Leaves the custom params untouched when either argument is null. Age is set only when
     * positive, gender maps MALE to 1 and every other value to 2, and language is set only when
     * present.
     */
    private void setUpCustomParams(CustomParams customParams, TargetingParams targetingParams) {
        if (customParams != null && targetingParams != null) {
            if (targetingParams.getAge() > 0) {
                customParams.setAge(targetingParams.getAge());
            }
            if (targetingParams.getGender() != null) {
                customParams.setGender(targetingParams.getGender() == Gender.MALE ? 1 : 2);
            }
            if (targetingParams.getLanguage() != null) {
                customParams.setLang(targetingParams.getLanguage());
            }
        }
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd adClientNativeAd) throws Exception {
        return new MyTargetNativeAdapter(context, adClientNativeAd, slotId);
    }
}
