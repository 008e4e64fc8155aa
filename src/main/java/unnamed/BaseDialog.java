/*
 * Builds dialog views in code from a shared blue-and-gray palette. The constructor runs
 * Dimens.init first, then creates the white content layout, the fix button, the security layout
 * that holds a message and that button, and a footer that wraps the security layout. Protected
 * factory methods create vertical padded layouts, dip-sized labels and buttons with pressed-state
 * backgrounds, all on the stored context. Every factory reads padding, text sizes or stroke width
 * from Dimens, so it only gets proper values after the constructor has initialised it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the install dialogs built in code: a vertical content layout the subclass fills, and a
 * footer whose security layout asks to allow unknown sources, with its fix button.
 */
public class BaseDialog {

    /**
     * Primary button palette: the fill, the darker fill while pressed, and the outline. Each value
     * is ARGB with alpha 0xFF, so it is fully opaque.
     */
    protected static final int primaryBackgroundColor = 0xFF2196F3;
    protected static final int primaryPressedColor = 0xFF1976D2;
    protected static final int primaryStrokeColor = 0xFF1565C0;
    protected static final int secondaryTextColor = 0xFF2196F3;
    protected static final int secondaryPressedColor = 0xFFE0E0E0;
    protected static final int secondaryStrokeColor = 0xFFBDBDBD;
    protected static final int backgroundColor = 0xFFE0E0E0;
    protected static final int progressColor = 0xFF2196F3;

    /**
     * The activity from the constructor; every factory builds its views on this context.
     */
    protected final Context context;

    public final LinearLayout contentLayout;

    /**
     * Public, as are contentLayout and bottomFixButton, so code outside the class can reach these
     * views directly.
     */
    public final LinearLayout securityLayout;

    public final Button bottomFixButton;

    protected final LinearLayout footerView;

    public BaseDialog(Activity activity) {
        this.context = activity;
        // This must come before the first createLayout call, because every factory reads its
        // padding and sizes from Dimens.
        Dimens.init(activity);
        contentLayout = createLayout();
        contentLayout.setBackgroundColor(Color.WHITE);
        bottomFixButton = createButton(Color.WHITE, createButtonBackground(primaryBackgroundColor,
                primaryPressedColor, primaryStrokeColor), Strings.get("fix_it_msg"));
        ((LinearLayout.LayoutParams) bottomFixButton.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        securityLayout = createLayout();
        securityLayout.addView(createMessageView(Strings.get("unknown_sources_msg")));
        securityLayout.addView(bottomFixButton);
        footerView = createLayout();
        footerView.addView(securityLayout);
    }

    /**
     * Vertical, full width and wrap-content height, with Dimens padding on all four sides. The
     * other layout factories start from this one.
     */
    protected LinearLayout createLayout() {
        LinearLayout result = new LinearLayout(context);
        result.setOrientation(LinearLayout.VERTICAL);
        result.setPadding(Dimens.horizontalPadding, Dimens.verticalPadding, Dimens.horizontalPadding, Dimens.verticalPadding);
        result.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return result;
    }

    /**
     * Keeps the padding and layout params of createLayout and changes only the orientation.
     */
    protected LinearLayout createHorizontalLayout() {
        LinearLayout result = createLayout();
        result.setOrientation(LinearLayout.HORIZONTAL);
        return result;
    }

    /** Takes the free room of a horizontal or vertical layout. */
    protected View createSpacer() {
        View result = new View(context);
        // Zero width and height with weight 1 mean LinearLayout hands this view all leftover space
        // along its orientation. For example, a spacer between two buttons in a horizontal layout
        // pushes them to opposite ends.
        result.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
        return result;
    }

    protected TextView createLabel(float textSize, int textColor, int gravity, String text) {
        TextView result = new TextView(context);
        // The size is in dip, so the text does not follow the user's font-scale setting.
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        result.setTextColor(textColor);
        result.setGravity(gravity);
        result.setText(text);
        // The bottom padding is zero, so two stacked labels are separated only by the top padding
        // of the lower one.
        result.setPadding(Dimens.horizontalPadding, Dimens.verticalPadding, Dimens.horizontalPadding, 0);
        result.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return result;
    }

    protected TextView createTitleView(String text) {
        TextView result = createLabel(Dimens.titleTextSize, Color.BLACK, Gravity.START, text);
        result.setTypeface(Typeface.DEFAULT_BOLD);
        return result;
    }

    protected TextView createMessageView(String text) {
        // Body text is dark gray (0xFF444444) at the normal Dimens text size, unlike the bold
        // black title.
        return createLabel(Dimens.textSize, 0xFF444444, Gravity.START, text);
    }

    /**
     * The button gets wrap-content LinearLayout params, which the constructor relies on when it
     * casts them to set gravity.
     */
    protected Button createButton(int textColor, Drawable background, String text) {
        Button result = new Button(context);
        result.setTextColor(textColor);
        result.setText(text);
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Dimens.textSize);
        result.setBackgroundDrawable(background);
        result.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return result;
    }

    protected Drawable createButtonBackground(int color, int pressedColor, int strokeColor) {
        StateListDrawable result = new StateListDrawable();
        // StateListDrawable picks the first entry whose states match. The empty state set matches
        // every state, so the pressed entry must be added first or the pressed colour would never
        // show.
        result.addState(new int[]{android.R.attr.state_pressed}, createShape(pressedColor, strokeColor));
        result.addState(new int[]{}, createShape(color, strokeColor));
        return result;
    }

    /**
     * Builds one solid fill with an outline whose width comes from Dimens, so it needs Dimens
     * initialised.
     */
    private static Drawable createShape(int color, int strokeColor) {
        GradientDrawable result = new GradientDrawable();
        result.setColor(color);
        result.setStroke(Dimens.strokeWidth, strokeColor);
        return result;
    }
}
