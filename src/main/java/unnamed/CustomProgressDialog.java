/*
 * Hides the "current/max" numbers text of a progress dialog once it is created. It also hides the
 * percent text while progress is indeterminate, and shows it again with a standard percent format
 * when progress becomes determinate. On API 11 and later it uses the public format setters. On
 * older releases it reaches the superclass's private TextView fields by reflection through
 * setFieldVisibility and sets their visibility directly.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.NumberFormat;

public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so the dialog's views already exist; a null number format
        // leaves the numbers text empty.
        if (Build.VERSION.SDK_INT >= 11) {
            setProgressNumberFormat(null);
        } else {
            setFieldVisibility("mProgressNumber", View.GONE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
        if (indeterminate) {
            if (Build.VERSION.SDK_INT >= 11) {
                try {
                    setProgressPercentFormat(null);
                } catch (Exception e) {
                    Log.d("CustomProgressDialog", "setProgressPercentFormat", e);
                    setFieldVisibility("mProgressPercent", View.GONE);
                }
            } else {
                setFieldVisibility("mProgressPercent", View.GONE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                setProgressPercentFormat(NumberFormat.getPercentInstance());
            } else {
                setFieldVisibility("mProgressPercent", View.VISIBLE);
            }
        }
    }

    /**
     * Looks through the fields declared directly on the superclass of the runtime class, matching
     * the name while ignoring case, and casts each match to TextView. A null field only logs a
     * warning, and any reflection or cast failure is caught and logged, so callers never see an
     * exception.
     */
    private void setFieldVisibility(String fieldName, int visibility) {
        try
        {
            for (Field field : getClass().getSuperclass().getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(fieldName)) {
                    field.setAccessible(true);
                    TextView textView = (TextView) field.get(this);
                    if (textView != null) {
                        textView.setVisibility(visibility);
                    } else {
                        Log.w("CustomProgressDialog", "Cannot set visibility");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CustomProgressDialog", "Cannot set visibility", e);
        }
    }

}
