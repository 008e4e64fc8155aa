/*
 * Derives text sizes, spacing and the app icon size for the in-app landing screen from the display
 * metrics. The smallest screen side in dp picks one of three size tiers. All fields are fixed in
 * the constructor, so one instance describes one display state.
 */
package com.nordenor.android.sdk.inapp.landing;

import android.util.DisplayMetrics;

public class AdClientAppLandingMetrics {

    /**
     * Text sizes stay in dp and are applied with COMPLEX_UNIT_DIP, while the padding, margin and
     * icon fields below are already converted to pixels.
     */
    public final int textSizeHeaderDp;
    public final int textSizeTitleDp;
    public final int textSizeMessageDp;
    public final int textSizeSmallDp;

    public final int horizontalPaddingBasePx;
    public final int verticalPaddingBasePx;
    public final int horizontalMarginBasePx;
    public final int verticalMarginBasePx;

    // width = height
    public final int appIconPx;

    public AdClientAppLandingMetrics(DisplayMetrics displayMetrics) {
        // Example: a 1080x1920 screen with density 2.0 gives min(1080, 1920) / 2.0 = 540 dp, so
        // the middle tier applies, with 15 dp padding (30 px) and a 40 dp icon (80 px).
        float smallest = getSmallestWidthDp(displayMetrics);

        // Both tier checks are strict, so exactly 720 dp falls into the middle tier and exactly
        // 500 dp into the smallest tier.
        if (smallest > 720) {
            this.textSizeHeaderDp = 22;
            this.textSizeTitleDp = 22;
            this.textSizeMessageDp = 18;
            this.textSizeSmallDp = 14;

            horizontalPaddingBasePx = dpToPx(20, displayMetrics);
            verticalPaddingBasePx = dpToPx(20, displayMetrics);
            horizontalMarginBasePx = dpToPx(20, displayMetrics);
            verticalMarginBasePx = dpToPx(20, displayMetrics);

            this.appIconPx = dpToPx(45, displayMetrics);
        } else if (smallest > 500) {
            this.textSizeHeaderDp = 18;
            this.textSizeTitleDp = 18;
            this.textSizeMessageDp = 14;
            this.textSizeSmallDp = 10;

            horizontalPaddingBasePx = dpToPx(15, displayMetrics);
            verticalPaddingBasePx = dpToPx(15, displayMetrics);
            horizontalMarginBasePx = dpToPx(15, displayMetrics);
            verticalMarginBasePx = dpToPx(15, displayMetrics);

            this.appIconPx = dpToPx(40, displayMetrics);
        } else {
            this.textSizeHeaderDp = 18;
            this.textSizeTitleDp = 18;
            this.textSizeMessageDp = 14;
            this.textSizeSmallDp = 10;

            horizontalPaddingBasePx = dpToPx(10, displayMetrics);
            verticalPaddingBasePx = dpToPx(10, displayMetrics);
            horizontalMarginBasePx = dpToPx(10, displayMetrics);
            verticalMarginBasePx = dpToPx(10, displayMetrics);

            this.appIconPx = dpToPx(30, displayMetrics);
        }
    }

    private static float getSmallestWidthDp(DisplayMetrics displayMetrics) {
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.density;
    }

    private static boolean isVerticalOrientation(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels < displayMetrics.heightPixels;
    }

    /**
     * The cast truncates toward zero, so 15 dp at density 1.5 gives 22.5 and becomes 22 px.
     */
    private static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) (dp * displayMetrics.density);
    }
}
