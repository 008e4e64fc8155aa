/*
 * Turns DisplayMetrics into pixel sizes and dp text sizes for the popup layout, all fixed when the
 * object is built. Sizes are bucketed by the screen's smallest width in dp: above 720, above 500,
 * and everything else, with dialog width also depending on orientation. For example, a 720x1280
 * screen at density 2.0 has a smallest width of 360 dp, falls in the last bucket, is portrait, and
 * gets dialogWidth 720 - 90 = 630 px and base paddings of 20 px.
 */
package com.nordenor.android.sdk.install;

import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

public class AdClientPopupMetrics {

    public final int dialogWidth;

    public final int verticalMarginBasePx;

    public final int horizontalMarginBasePx;
    public final int horizontalMarginDividerLinePx;

    public final int verticalPaddingBasePx;
    public final int dialogButtonPaddingVerticalPx;

    public final int horizontalPaddingBasePx;

    public final int progressBarHeightPx;

    public final int dividerLineHeightPx;
    public final int cautionIconSizePx;

    public final int cautionStepIconPaddingPx;
    public final int cautionStepTitlePaddingHorizontalPx;
    public final int cautionStepTitlePaddingVerticalPx;

    /**
     * These four are raw dp values, not converted to pixels, unlike the fields above.
     */
    public final int textSizeSmallDp;
    public final int textSizeMessageDp;
    public final int textSizeTitleDp;
    public final int textSizeHeaderDp;

    public AdClientPopupMetrics(DisplayMetrics metrics) {
        // Base unit in dp from which every size below is derived.
        final int basePadding = 10;
        final int screenWidth = metrics.widthPixels;
        // These sizes do not depend on the bucket: a 2 dp divider and 5 dp paddings and bar
        // height.
        dividerLineHeightPx = dpToPx(2, metrics);
        cautionStepTitlePaddingHorizontalPx = dpToPx(basePadding / 2, metrics);
        cautionStepTitlePaddingVerticalPx = dpToPx(basePadding / 2, metrics);
        dialogButtonPaddingVerticalPx = dpToPx(basePadding / 2, metrics);
        progressBarHeightPx = dpToPx(basePadding / 2, metrics);
        final float smallestWidthDp = getSmallestWidthDp(metrics);
        // For example, 1600x2560 px at density 2.0 gives 800 dp, and in portrait dialogWidth =
        // 1600 - 533 = 1067 px.
        if (smallestWidthDp > 720) {
            dialogWidth = isVerticalOrientation(metrics) ?
                    screenWidth - (screenWidth / 3) :
                    (screenWidth / 2);
            cautionStepIconPaddingPx = dpToPx(basePadding * 2, metrics);
            textSizeHeaderDp = basePadding * 2 + 2;
            textSizeTitleDp = basePadding * 2 + 2;
            textSizeMessageDp = basePadding * 2 - 2;
            textSizeSmallDp = basePadding + 4;
            horizontalPaddingBasePx = dpToPx(basePadding * 2, metrics);
            verticalPaddingBasePx = dpToPx(basePadding * 2, metrics);
            horizontalMarginBasePx = dpToPx(basePadding * 2, metrics);
            verticalMarginBasePx = dpToPx(basePadding * 2, metrics);
            horizontalMarginDividerLinePx = dpToPx(basePadding + basePadding / 2, metrics);
            cautionIconSizePx = dpToPx(basePadding * 3, metrics);
        } else if (smallestWidthDp > 500) {
            dialogWidth = isVerticalOrientation(metrics) ?
                    screenWidth - (screenWidth / 4) :
                    (screenWidth / 2);
            cautionStepIconPaddingPx = dpToPx(basePadding + basePadding / 2, metrics);
            textSizeHeaderDp = basePadding + 8;
            textSizeTitleDp = basePadding + 8;
            textSizeMessageDp = basePadding + 4;
            textSizeSmallDp = basePadding;
            horizontalPaddingBasePx = dpToPx(basePadding + basePadding / 2, metrics);
            verticalPaddingBasePx = dpToPx(basePadding + basePadding / 2, metrics);
            horizontalMarginBasePx = dpToPx(basePadding + basePadding / 2, metrics);
            verticalMarginBasePx = dpToPx(basePadding + basePadding / 2, metrics);
            horizontalMarginDividerLinePx = dpToPx(basePadding, metrics);
            cautionIconSizePx = dpToPx(basePadding * 3, metrics);
        } else {
            dialogWidth = isVerticalOrientation(metrics) ?
                    screenWidth - (screenWidth / 8) :
                    screenWidth - (screenWidth / 4);
            // Only the smallest bucket varies icon padding by orientation: 10 dp in portrait, 20
            // dp in landscape.
            cautionStepIconPaddingPx = isVerticalOrientation(metrics) ?
                    dpToPx(basePadding, metrics) :
                    dpToPx(basePadding * 2, metrics);
            textSizeHeaderDp = basePadding + 8;
            textSizeTitleDp = basePadding + 8;
            textSizeMessageDp = basePadding + 4;
            textSizeSmallDp = basePadding;
            horizontalPaddingBasePx = dpToPx(basePadding, metrics);
            verticalPaddingBasePx = dpToPx(basePadding, metrics);
            horizontalMarginBasePx = dpToPx(basePadding, metrics);
            verticalMarginBasePx = dpToPx(basePadding, metrics);
            horizontalMarginDividerLinePx = dpToPx(basePadding - 2, metrics);
            cautionIconSizePx = dpToPx(basePadding * 2, metrics);
        }
    }

    private static float getSmallestWidthDp(@NonNull DisplayMetrics metrics) {
        // Taking the smaller side keeps a device in the same bucket when it is rotated.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
    }

    private static boolean isVerticalOrientation(@NonNull DisplayMetrics metrics) {
        // A square screen counts as landscape.
        return metrics.widthPixels < metrics.heightPixels;
    }

    private static int dpToPx(int dp, @NonNull DisplayMetrics metrics) {
        // The cast truncates; 5 dp at density 1.5 gives 7.5, which becomes 7 px.
        return (int) (dp * metrics.density);
    }
}
