/*
 * Builds a file-list row in code: a 40dp icon, then a column with a 16sp name above a 12sp info
 * line, then a check image that stays hidden until setCheckVisible(true). The setters only push
 * values into these child views, so an adapter can reuse one row for any entry by calling them
 * each time it binds. setHightlighted swaps the row background between the selected colour and
 * none.
 */
package org.openintents.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.b1.android.filemanager.R;

/**
 * Row view of a file listing: icon, name with an info line below, and a check mark shown in
 * multi-select mode.
 */
public class IconifiedTextView extends LinearLayout {

    private final ImageView icon;
    private final TextView text;
    private final TextView info;
    private final ImageView check;

    public IconifiedTextView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // All sizes go through dp() so the row keeps the same physical size on any screen density.
        int padding = dp(4);
        setPadding(padding, padding, padding, padding);

        icon = new ImageView(context);
        addView(icon, new LayoutParams(dp(40), dp(40)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(6), 0, dp(6), 0);
        text = new TextView(context);
        text.setSingleLine(true);
        // Long names are cut in the middle, so both the start and the extension stay visible.
        text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        text.setTextSize(16);
        info = new TextView(context);
        info.setSingleLine(true);
        info.setTextSize(12);
        texts.addView(text);
        texts.addView(info);
        // Width 0 with weight 1 gives the text column all space left over by the icon and the
        // check, which pushes the check to the right edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        check = new ImageView(context);
        // GONE rather than INVISIBLE, so the hidden check takes no room and the text column
        // reaches the edge.
        check.setVisibility(View.GONE);
        addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 4dp at density 1.5 gives 4*1.5+0.5 = 6.5, cast to 6; 40dp
        // at density 2.625 gives 105.5, cast to 105.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setText(String words) {
        text.setText(words);
    }

    public void setInfo(String words) {
        info.setText(words);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setIconResourceId(int resId) {
        icon.setImageResource(resId);
    }

    public void setCheckVisible(boolean visible) {
        check.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCheckResourceId(int resId) {
        check.setImageResource(resId);
    }

    public void setHightlighted(boolean highlighted) {
        if (highlighted) {
            setBackgroundResource(R.color.selected_item);
        } else {
            // A null background removes the colour set above, so a reused row does not keep an old
            // highlight.
            setBackgroundDrawable(null);
        }
    }
}
