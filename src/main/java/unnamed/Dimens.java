/*
 * Holds layout sizes as shared static fields. init converts each fixed dp amount to pixels for the
 * display density of the given context, and until it runs every pixel field stays 0. textSize and
 * titleTextSize keep their dp values and init never touches them.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes of the SDK's install dialogs in pixels (text size in dp); set from the screen density by
 * init.
 */
public class Dimens {

    public static float textSize = 16;
    public static float titleTextSize = 20;
    public static int buttonMargin;
    public static int horizontalPadding;
    public static int verticalPadding;
    public static int labelLeftMargin;
    public static int barHeight;
    public static int barSideMargin;
    public static int barBottomMargin;
    public static int strokeWidth;

    public static void init(Context context) {
        buttonMargin = px(context, 8);
        horizontalPadding = px(context, 16);
        verticalPadding = px(context, 12);
        labelLeftMargin = px(context, 8);
        barHeight = px(context, 8);
        barSideMargin = px(context, 16);
        barBottomMargin = px(context, 12);
        strokeWidth = px(context, 1);
    }

    /**
     * Rounds the platform's dp-to-pixel conversion to the nearest whole pixel, so at density 1.5
     * the 1 dp stroke becomes 2 px.
     */
    private static int px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
