/*
 * Builds a dialog that shows a download's progress: a title and message, a row with the
 * transferred size and percentage, and a horizontal bar with a custom fill drawable. The
 * constructor creates the two labels and the bar first, then lays them out. showProgress later
 * updates all three from byte counts.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordenor.android.sdk.install.DownloadProgressAction;

public class ProgressView extends BaseDialog {
    public final DownloadProgressAction action;
    private final TextView sizeText;
    private final TextView percentText;
    private final ProgressBar progressBar;

    public ProgressView(Activity activity, DownloadProgressAction action) {
        super(activity);
        this.action = action;

        // The labels and bar must exist before createProgressLayout runs, because it adds these
        // same field instances to the layout.
        sizeText = createSizeLabel();
        percentText = createPercentLabel();
        progressBar = createProgressBar();

        contentLayout.addView(createTitleView(Strings.get("thank_you_msg")));
        contentLayout.addView(createMessageView(Strings.get("please_wait_msg")));
        contentLayout.addView(createProgressLayout());
        // footerView is added last so it sits below the progress area.
        contentLayout.addView(footerView);
    }

    public void showProgress(int currentSize, int totalSize) {
        // With the maximum set to the total size, the fill shows currentSize out of totalSize
        // directly.
        progressBar.setMax(totalSize);
        progressBar.setProgress(currentSize);
        sizeText.setText(formatSize(currentSize) + " of " + formatSize(totalSize));
        // Multiplying by 100L does the arithmetic in long, because 30,000,000 bytes times 100
        // would pass the int limit of 2,147,483,647. Integer division truncates, so 1 of 3 shows
        // 33%. totalSize must be above 0, since 0 throws ArithmeticException.
        percentText.setText((currentSize * 100L / totalSize) + "%");
    }

    private String formatSize(long sizeInBytes) {
        // Produces a localized size string with units, using the dialog's context.
        return Formatter.formatFileSize(context, sizeInBytes);
    }

    // UI

    private LinearLayout createProgressLayout() {
        LinearLayout layout = createLayout();
        // With zero padding, the progress area spans the full width given to it by the content
        // layout.
        layout.setPadding(0, 0, 0, 0);

        // Spacers above and below separate the text row and bar from the neighbouring views.
        layout.addView(createSpacer());
        layout.addView(createTextRow());
        layout.addView(progressBar);
        layout.addView(createSpacer());

        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    private LinearLayout createTextRow() {
        LinearLayout layout = createHorizontalLayout();
        layout.addView(sizeText);
        layout.addView(percentText);
        // Fills the width so the two weighted labels can split it.
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private TextView createSizeLabel() {
        // Starts as a single space until showProgress sets real text. Its weight of 1, equal to
        // the percent label's, makes the two labels share the row.
        TextView textView = createLabel(Dimens.textSize, 0xFF888888, Gravity.START, " ");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        textView.setLayoutParams(params);
        return textView;
    }

    private TextView createPercentLabel() {
        // Aligned to the end of its share, with a left margin keeping it apart from the size text.
        TextView textView = createLabel(Dimens.textSize, 0xFF888888, Gravity.END, " ");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = Dimens.labelLeftMargin;
        textView.setLayoutParams(params);
        return textView;
    }

    private ProgressBar createProgressBar() {
        ProgressBar bar
                = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Determinate mode, so the setMax and setProgress values from showProgress are drawn.
        bar.setIndeterminate(false);
        bar.setProgressDrawable(createProgressDrawable());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Dimens.barHeight);
        // The side margins inset the bar horizontally, and the bottom margin separates it from
        // what follows.
        params.setMargins(Dimens.barSideMargin, 0, Dimens.barSideMargin, Dimens.barBottomMargin);
        bar.setLayoutParams(params);
        return bar;
    }

    /**
     * The fill layer is a ClipDrawable anchored at the start edge, which draws only the share
     * given by its level. The bar sets that level from progress over max, so the fill grows from
     * the start over the full background rectangle.
     */
    private static Drawable createProgressDrawable() {
        ShapeDrawable background = new ShapeDrawable(new RectShape());
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setColor(backgroundColor);

        ShapeDrawable progress = new ShapeDrawable();
        progress.getPaint().setStyle(Paint.Style.FILL);
        progress.getPaint().setColor(progressColor);

        return new LayerDrawable(new Drawable[]{background, new ClipDrawable(
                progress, Gravity.START, ClipDrawable.HORIZONTAL)});
    }
}
