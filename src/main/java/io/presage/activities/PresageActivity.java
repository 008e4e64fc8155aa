/*
 * Shows one advert full screen, chosen by the advert id in the launching intent's extras. onCreate
 * fetches the advert, registers this activity as listener on the advert's view, then asks the
 * factory for a helper that supplies the content view. Pause and destroy are passed on to the
 * helper. The video callbacks record tracking events only for video helpers.
 */
package io.presage.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;

import unnamed.AdvertManager;
import unnamed.Advert;
import unnamed.AdvertView;
import unnamed.ActivityListener;
import unnamed.ActivityHelperFactory;
import unnamed.HelperType;
import unnamed.ActivityHelper;
import unnamed.Logger3;

public class PresageActivity extends YouTubeBaseActivity implements ActivityListener {
    private Advert advert;

    private ActivityHelper helper;

    public PresageActivity() {
        Logger3.log("PresageActivity", "construction");
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the manager returns no advert for this id, the activity closes before anything is
        // shown.
        String advertId = getIntent().getExtras().getString("io.presage.extras.ADVERT_ID");
        advert = AdvertManager.getInstance().getAdvert(advertId);
        if (advert == null) {
            finish();
            return;
        }

        ((AdvertView) advert.getAdvertView()).listener = this;

        // The factory is initialised before create is called; a null helper means there is nothing
        // to display, so the activity finishes.
        ActivityHelperFactory.init();
        helper = ActivityHelperFactory.create(this, this, advert);

        if (helper == null) {
            finish();
            return;
        }

        // prepare runs before the helper's view and layout params are handed to setContentView.
        helper.prepare();
        setContentView(helper.getView(), helper.getLayoutParams());
    }

    @Override
    public void onPause() {
        if (helper != null) {
            // Passing isFinishing lets the helper tell a final pause apart from a temporary one.
            helper.pause(isFinishing());
        }
        super.onPause();
    }

    // Back navigation is ignored while the advert is displayed.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        if (helper != null) {
            helper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onVideoFinished(String eventValue) {
        // The finish below runs for every helper type; only video helpers record the event value.
        if (advert != null && helper.getType() == HelperType.ACTIVITY_HELPER_TYPE_VIDEO) {
            advert.trackEvent("youtube", eventValue);
        }

        finish();
    }

    @Override
    public final void onVideoShown() {
        if (advert != null && helper.getType() == HelperType.ACTIVITY_HELPER_TYPE_VIDEO) {
            advert.trackEvent("shown");
        }
    }
}
