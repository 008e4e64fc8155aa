package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/** Hides the soft keyboard through the platform's InputMethodManager. */
public class KeyboardHelper {

    private final InputMethodManager inputMethodManager;

    /**
     * Does nothing itself; calling it loads this class, which fails where InputMethodManager is
     * missing.
     */
    public static void checkAvailable() {
    }

    public KeyboardHelper(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void hideSoftInput(IBinder windowToken, int flags) {
        inputMethodManager.hideSoftInputFromWindow(windowToken, flags);
    }
}
