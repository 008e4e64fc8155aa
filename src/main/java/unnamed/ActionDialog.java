/*
 * Builds an install-reminder dialog for one InstallCheck on top of BaseDialog, filling its
 * inherited contentLayout with views made from the inherited context and color fields. The
 * constructor creates the three buttons and the checkbox before any layout work, because
 * createButtonRow adds those same fields and would otherwise receive null. Views are then stacked
 * in a fixed order: title, message, button bar, footer, checkbox. The check's checkNumber picks
 * the wording and whether the checkbox shows; no click listeners are set here, so the buttons are
 * exposed as public fields for other code to wire up.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class ActionDialog extends BaseDialog
{
	// ----------------------------------------------------------------------------------
	public final InstallCheck action;

	/**
	 * Left-most button in the row, styled with the secondary colors on a white background.
	 */
	public final Button noThanksButton;

	public final Button openButton;

	public final Button fixButton;

	public final CheckBox neverShowCheckBox;

	// ----------------------------------------------------------------------------------
	public ActionDialog(Activity activity, InstallCheck action)
	{
		// The create* helpers below read context and colors inherited from BaseDialog, so the base
		// constructor has to run first.
		super(activity);

		this.action = action;

		this.noThanksButton = createNoThanksButton();
		this.openButton = createOpenButton();
		this.fixButton = createFixButton();
		this.neverShowCheckBox = createNeverShowCheckBox();

        // Only checkNumber 0 selects the download-ready title; every other value, negatives
        // included, selects the install-required one, and the same test drives the message below.
        contentLayout.addView(createTitleView(action.checkNumber == 0
                ? Strings.get("download_is_ready_msg")
                : Strings.get("install_required_msg")));
        contentLayout.addView(createMessageView(action.checkNumber == 0
                ? Strings.get("file_have_been_downloaded_msg")
                : Strings.get("you_have_forgotten_to_install_msg")));
        contentLayout.addView(createBottomLayout());
        // footerView is inherited; adding it here puts it between the button bar and the checkbox.
        contentLayout.addView(footerView);

		// Always added, even when GONE, so its visibility alone decides whether it shows.
		contentLayout.addView(this.neverShowCheckBox);
    }

    // ----------------------------------------------------------------------------------
	private Button createNoThanksButton()
    {
		// The cast assumes createButton attached LinearLayout.LayoutParams, otherwise it throws
		// ClassCastException. This right margin plus Open's left margin makes the gap between the
		// two buttons two buttonMargin wide.
		Button result = createButton(secondaryTextColor, createButtonBackground(Color.WHITE,
                secondaryPressedColor, secondaryStrokeColor), Strings.get("no_thanks_msg"));
		((LinearLayout.LayoutParams) result.getLayoutParams()).rightMargin = Dimens.buttonMargin;
		return result;
	}

    // ----------------------------------------------------------------------------------
    private Button createOpenButton()
    {
        Button result = createButton(Color.WHITE, createButtonBackground(primaryBackgroundColor, primaryPressedColor, primaryStrokeColor), Strings.get("open_msg"));
        ((LinearLayout.LayoutParams) result.getLayoutParams()).leftMargin = Dimens.buttonMargin;
        return result;
    }

    // ----------------------------------------------------------------------------------
    private Button createFixButton()
    {
        // The label is a literal rather than a lookup through Strings like the other texts.
        Button result = createButton(Color.WHITE, createButtonBackground(primaryBackgroundColor, primaryPressedColor, primaryStrokeColor), "FIX IT");
        ((LinearLayout.LayoutParams) result.getLayoutParams()).leftMargin = Dimens.buttonMargin;
        return result;
    }

    // ----------------------------------------------------------------------------------
	private CheckBox createNeverShowCheckBox()
    {
		CheckBox result = new CheckBox(context);
		result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Dimens.textSize);
		result.setText(Strings.get("never_show_this_window_msg"));
		result.setTextColor(Color.BLACK);
		// GONE takes no space, so checks 0 to 2 lay out as if the box were absent; e.g.
		// checkNumber 2 hides it and 3 shows it.
		result.setVisibility(action.checkNumber < 3 ? View.GONE : View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		result.setLayoutParams(layoutParams);
		return result;
	}

    // ----------------------------------------------------------------------------------
	private LinearLayout createBottomLayout()
    {
		LinearLayout result = createHorizontalLayout();
		// Clears any padding set by createHorizontalLayout; the inner row supplies its own padding
		// instead.
		result.setPadding(0, 0, 0, 0);
		// Spacers from createSpacer sit before and after the row; how they share the width is set
		// in the base class.
		result.addView(createSpacer());
		result.addView(createButtonRow());
		result.addView(createSpacer());
		return result;
	}

    // ----------------------------------------------------------------------------------
    private LinearLayout createButtonRow()
    {
        LinearLayout result = new LinearLayout(context);
        result.setPadding(Dimens.horizontalPadding, Dimens.verticalPadding, Dimens.horizontalPadding, Dimens.verticalPadding);
        // Buttons appear left to right in this order, and all three are always added.
        result.addView(noThanksButton);
        result.addView(openButton);
        result.addView(fixButton);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the row inside the bottom layout on both axes.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        result.setLayoutParams(layoutParams);

        return result;
    }
}
