package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.WebView;

import com.nordenor.android.sdk.util.AdClientLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an MRAID native dialog and passes the label of the pressed button
 * back to JavaScript.
 */

public class NativeDialogBridge {
    WebView webView;

    /**
     * The slots map in order to the positive, negative and neutral buttons. They are not cleared
     * between calls, so a slot this call does not fill keeps an earlier label.
     */
    String[] buttonLabels = new String[] {null, null, null};

    public NativeDialogBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * Builds, configures and shows an android native dialog.
     *
     * @param title     message to be displayed in dialog
     * @param button    json with button names
     *
     */
    public void showDialog(String title, String button) {
        AdClientLog.d("AdClientSDK", "showDialog : " + title + ",   " + button);
        try {
            JSONObject dataJsonObj = new JSONObject(button);
            // Keys are taken in the order names() returns, which need not match the JSON text. At
            // most three keys are expected, one per slot.
            JSONArray jsonArray = dataJsonObj.names();

            for(int i=0; jsonArray != null && i< jsonArray.length(); i++) {
                buttonLabels[i] = parseButtonText(dataJsonObj, jsonArray.getString(i));
            }

        } catch (JSONException e) {
            // Malformed button JSON is only logged. The dialog is still shown with whatever labels
            // are set.
            AdClientLog.d("AdClientSDK", e.getMessage(),e);
        }
        // Build a dialog with appropriate buttons (dependence buttonLabels),
        // set the message, and show it.

        AlertDialog dialog = new AlertDialog.Builder(this.webView.getContext())
                .setTitle(null)
                .create();
        if(title != null) {
            dialog.setMessage(title);
        }
        if(buttonLabels[0] != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonLabels[0], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // JavaScript receives the label text, not the button index.
                    notifyDialogCallback(buttonLabels[0]);
                    dialog.dismiss();
                }
            });
        }

        if(buttonLabels[1] != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonLabels[1], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    notifyDialogCallback(buttonLabels[1]);
                    dialog.dismiss();
                }
            });
        }

        if(buttonLabels[2] != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonLabels[2], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    notifyDialogCallback(buttonLabels[2]);
                    dialog.dismiss();
                }
            });
        }
        // With buttons, the dialog can only be closed by tapping one, which reports its label;
        // without any it can be cancelled.
        boolean noButtons = buttonLabels[0] == null && buttonLabels[1] == null && buttonLabels[2] == null;
        dialog.setCancelable(noButtons);
        dialog.setCanceledOnTouchOutside(noButtons);
        dialog.show();
    }

    private String parseButtonText(JSONObject parent, String node) {
        String tmpLabel = null;
        try {
            tmpLabel = parent.getString(node);
        } catch (JSONException e) {
            AdClientLog.d("AdClientSDK", e.getMessage(),e);
        }
        return tmpLabel;
    }

    /**
     * Inject user input result from a native dialog back to JavaScript.
     */
    private void notifyDialogCallback(final String result) {
        // Quoted as a JavaScript string literal so labels with quotes stay intact.
        final String quotedResult = JSONObject.quote(result);
        // Runs on the WebView's thread. evaluateJavascript exists from KitKat; older versions fall
        // back to a javascript: URL.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("mraid.nativeDialogCallback(" + quotedResult + ");", null);
                } else {
                    webView.loadUrl("javascript:mraid.nativeDialogCallback(" + quotedResult + ");");
                }
            }
        });
    }
}
