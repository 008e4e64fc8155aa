package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dismisses the dialog on Back, without cancelling it, so its cancel listener does not run.
 * Other keys are left to the dialog.
 */
public class DismissOnBackKeyListener implements DialogInterface.OnKeyListener {
    public static final DismissOnBackKeyListener INSTANCE = new DismissOnBackKeyListener();

    private DismissOnBackKeyListener() {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
        }
        return true;
    }
}
