/*
 * Builds the landing screen in code as a vertical stack. A black header holds the app icon, the
 * app name and a close button. A weighted content area stacks the WebView under a loading or error
 * overlay, and a black footer bar follows. Sizes come from AdClientAppLandingMetrics, computed
 * from the activity's default display. The activity gets the public webView field and calls
 * showLoading, showError and showWebContent to switch which layers are visible. The close and
 * reload click handlers are attached through setters after construction.
 */
package com.nordenor.android.sdk.inapp.landing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AdClientInAppLandingView extends LinearLayout {

    /**
     * Static, so decoded button images are shared by all instances and kept while the class is
     * loaded. Keys are resource names, and failed loads are not cached.
     */
    private final static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Public so the hosting activity can set clients and load URLs. It is assigned while the
     * content view is built in the constructor.
     */
    public WebView webView;
    private LinearLayout rootView;
    private LinearLayout headerView;
    private LinearLayout loadingView;
    private FrameLayout contentView;
    private LinearLayout footerView;
    private ImageView closeBtn;
    private ProgressBar loadingProgressBar;
    private TextView errorTextView;

    private AdClientAppLandingMetrics metrics;

    /**
     * The Activity type is needed to reach the window manager for display metrics.
     */
    public AdClientInAppLandingView(Activity context) {
        super(context);

        // Metrics must exist before createLandingPageView runs, because every child builder reads
        // them.
        metrics = new AdClientAppLandingMetrics(getDefaultDisplayMetrics(context));
        addView(createLandingPageView(context));
    }

    private static DisplayMetrics getDefaultDisplayMetrics(Activity ctx) {
        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    public void setCloseListener(OnClickListener onClickListener) {
        closeBtn.setOnClickListener(onClickListener);
    }

    public void setReloadContentListener(OnClickListener onClickListener) {
        errorTextView.setOnClickListener(onClickListener);
    }

    /**
     * Children are added in header, content, footer order, which sets their top-to-bottom position
     * in the vertical root.
     */
    private View createLandingPageView(Context context) {

        rootView = createEmptyRootLayout(context);

        headerView = createHeader(context);
        rootView.addView(headerView);

        contentView = createContentView(context);
        rootView.addView(contentView);

        footerView = createFooter(context);
        rootView.addView(footerView);

        return rootView;
    }

    private LinearLayout createEmptyRootLayout(Context context) {

        final LinearLayout rootView = new LinearLayout(context);
        rootView.setPadding(0, 0, 0, 0);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    private LinearLayout createHeader(Context context) {

        final LinearLayout headerView = createHeaderLayout(context);

        ImageView appIconView = createAppIconView(context);
        headerView.addView(appIconView);

        TextView appNameView = createAppNameView(context);
        headerView.addView(appNameView);

        closeBtn = createCloseBtn(context);
        headerView.addView(closeBtn);

        return headerView;
    }

    private LinearLayout createHeaderLayout(Context context) {
        LinearLayout headerView = new LinearLayout(context);
        // createFooter reuses this builder, so the footer is an identical empty black bar with the
        // same padding.
        headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        headerView.setBackgroundColor(Color.BLACK);
        headerView.setPadding(metrics.horizontalPaddingBasePx,
                metrics.verticalPaddingBasePx,
                metrics.horizontalPaddingBasePx,
                metrics.verticalPaddingBasePx);
        return headerView;
    }

    private ImageView createCloseBtn(Context context) {
        final ImageView closeBtn = new ImageView(context);
        // Weight 0 keeps the button at the icon width, while the app name's weight 1 takes the
        // rest of the row.
        LayoutParams layoutParams = new LayoutParams(metrics.appIconPx, LayoutParams.MATCH_PARENT, 0);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = metrics.horizontalMarginBasePx;
        closeBtn.setLayoutParams(layoutParams);
        setImageBitmap(closeBtn, "btn_close.png");

        // The listener runs once: it unregisters itself on the first layout, then writes the
        // laid-out width into the params height, in line with the square icon size.
        closeBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                closeBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup.LayoutParams params = closeBtn.getLayoutParams();
                params.height = closeBtn.getWidth();
            }
        });

        return closeBtn;
    }

    private ImageView createBackArrow(Context context) {
        ImageView imageView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);

        setImageBitmap(imageView, "back_arrow.png");

        return imageView;
    }

    /**
     * A cache hit skips decoding. If a load fails, the image view is left without a bitmap and a
     * later call tries to load it again.
     */
    private void setImageBitmap(ImageView imageView, String name) {
        Bitmap cached = bitmapCache.get(name);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            Bitmap bitmap = loadBitmap(name);
            if (bitmap != null) {
                bitmapCache.put(name, bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }

    }

    private Bitmap loadBitmap(String name) {
        Bitmap result = null;
        try {
            // The name is resolved relative to the package of the runtime class. A missing
            // resource or a stream that cannot be decoded makes checkNotNull throw with a message.
            final InputStream inputStream = Preconditions.checkNotNull(getClass().getResourceAsStream(name), "Cannot find resource %s", name);
            try {
                result = Preconditions.checkNotNull(BitmapFactory.decodeStream(inputStream), "Cannot decode resource %s", name);
            } finally {
                inputStream.close();
            }
        } catch (Throwable e) {
            // Any failure, including a failed close, is logged as a warning, and null is returned
            // instead of an exception.
            Log.w(getClass().getSimpleName(), e);
        }
        return result;
    }

    private ImageView createAppIconView(Context context) {
        final ImageView appIconView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(metrics.appIconPx, LayoutParams.MATCH_PARENT, 0);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = metrics.horizontalMarginBasePx;
        appIconView.setLayoutParams(layoutParams);
        // Shows the host application's own launcher icon from its application info.
        appIconView.setImageResource(context.getApplicationInfo().icon);

        appIconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                appIconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup.LayoutParams params = appIconView.getLayoutParams();
                params.height = appIconView.getWidth();
            }
        });

        return appIconView;
    }

    private TextView createAppNameView(Context context) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        TextView result = createTextView(context, metrics.textSizeHeaderDp, Color.WHITE, Gravity.START, appName);
        // Weight 1 makes the name fill the space between the icon and the close button.
        result.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        return result;
    }

    protected TextView createTextView(Context context, int sizeDp, int color, int gravity, String text) {
        TextView textView = new TextView(context);

        // The dp unit makes the tier sizes from the metrics scale with screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setTextColor(color);
        textView.setText(text);
        textView.setGravity(gravity);

        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return textView;
    }

    /**
     * Returns an empty bar that is shown only together with web content.
     */
    private LinearLayout createFooter(Context context) {
        return createHeaderLayout(context);
    }

    /**
     * In a FrameLayout, later children draw on top, so the loading layout added after the WebView
     * covers it while visible.
     */
    private FrameLayout createContentView(Context context) {
        FrameLayout contentView = createEmptyContentLayout(context);

        WebView webView = createWebView(context);
        contentView.addView(webView);

        // The loading layout also sets the loadingView, loadingProgressBar and errorTextView
        // fields that the show methods use.
        LinearLayout loadingLayout = createLoadingLayout(context);
        contentView.addView(loadingLayout);

        return contentView;
    }

    private FrameLayout createEmptyContentLayout(Context context) {
        FrameLayout contentView = new FrameLayout(context);
        contentView.setPadding(0, 0, 0, 0);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 lets the content area take the height left between the header and the footer.
        layoutParams.weight = 1;

        contentView.setLayoutParams(layoutParams);

        return contentView;
    }

    private WebView createWebView(Context context) {
        // create webview
        webView = new WebView(context);
        webView.setPadding(0, 0, 0, 0);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // JavaScript is enabled so that script-driven landing pages can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Cache, form data, history, find matches and SSL preferences are cleared at creation;
        // passing true also removes disk cache files.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearMatches();
        webView.clearSslPreferences();

        // The WebView stays hidden until showWebContent is called after a load finishes without an
        // error.
        webView.setVisibility(GONE);
        return webView;
    }

    /**
     * The overlay is shown with only the spinner, and the web content and footer are hidden.
     */
    public void showLoading() {
        webView.setVisibility(GONE);
        footerView.setVisibility(GONE);

        loadingView.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(VISIBLE);
        errorTextView.setVisibility(GONE);
    }

    /**
     * The same overlay shows the tappable error text instead of the spinner, so the reload
     * listener is reachable.
     */
    public void showError() {
        webView.setVisibility(GONE);
        footerView.setVisibility(GONE);

        loadingView.setVisibility(VISIBLE);
        loadingProgressBar.setVisibility(GONE);
        errorTextView.setVisibility(VISIBLE);
    }

    /**
     * This is the only state where the WebView and footer are visible, and the whole overlay is
     * hidden.
     */
    public void showWebContent() {
        webView.setVisibility(VISIBLE);
        footerView.setVisibility(VISIBLE);

        loadingView.setVisibility(GONE);
        loadingProgressBar.setVisibility(GONE);
        errorTextView.setVisibility(GONE);
    }

    private LinearLayout createLoadingLayout(Context context) {
        loadingView = new LinearLayout(context);
        loadingView.setPadding(0, 0, 0, 0);
        loadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER);

        loadingProgressBar = createProgressBar(context);
        loadingView.addView(loadingProgressBar);
        // The overlay starts hidden. It is clickable so that, while visible, it takes touches that
        // would otherwise reach the WebView beneath it.
        loadingView.setVisibility(GONE);

        errorTextView = createTextView(context, metrics.textSizeMessageDp, Color.WHITE, Gravity.CENTER, "Error occurred. \n Tap to retry.");
        errorTextView.setVisibility(GONE);
        loadingView.addView(errorTextView);

        // disable click on webView
        loadingView.setClickable(true);

        return loadingView;
    }

    private ProgressBar createProgressBar(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        // It is indeterminate because the WebView's load progress is not passed to it.
        progressBar.setIndeterminate(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(layoutParams);
        return progressBar;
    }
}
