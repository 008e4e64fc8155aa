/*
 * Shows a native alert for the ad page and reports the tapped button back into the page's
 * JavaScript. showDialog reads up to three button labels from a JSON object's values and maps them
 * to the positive, negative and neutral buttons. A tap sends the label to
 * mraid.nativeDialogCallback through sendJsResult, then dismisses the dialog.
 */
package com.nordenor.android.sdk.view.mraid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeMessageDialog {
	WebView view;
	/**
	 * Slots for the positive, negative and neutral labels; a null slot leaves that button off.
	 */
	String[] buttonsName = new String[]{null,null,null};
	public NativeMessageDialog(WebView view) {
		this.view = view;
	}
	public void showDialog(String message,final String jsonButType) {
		Log.d("AdClientSDK", "showDialog : " + message+",   "+jsonButType );

		try {
			JSONObject json = new JSONObject(jsonButType);
			JSONArray names = json.names();
			// Only the first three keys, in the order names() lists them, are read and the rest
			// are ignored. An object with no keys gives no buttons.
			int count = (names == null) ? 0 : Math.min(names.length(), buttonsName.length);
			for(int i = 0; i< count; i++) {
				buttonsName[i] = getName(json, names.getString(i));
			}
		} catch (JSONException e) {
			Log.d("AdClientSDK", e.getMessage());
		}
		AlertDialog dialog = new AlertDialog.Builder(view.getContext()).setTitle(null).create();
		if(message != null)
			dialog.setMessage(message);
		if(buttonsName[0] != null)
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,buttonsName[0], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendJsResult(buttonsName[0]);
					dialog.dismiss();
				}
			});
		if(buttonsName[1] != null)
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE,buttonsName[1], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendJsResult(buttonsName[1]);
					dialog.dismiss();
				}
			});
		if(buttonsName[2] != null) 
			dialog.setButton(AlertDialog.BUTTON_NEUTRAL,buttonsName[2], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendJsResult(buttonsName[2]);
					dialog.dismiss();
				}
			});
		// With buttons, the dialog can only be closed by tapping one; without any it can be cancelled.
		boolean noButtons = buttonsName[0] == null && buttonsName[1] == null && buttonsName[2] == null;
		dialog.setCancelable(noButtons);
		dialog.setCanceledOnTouchOutside(noButtons);
		dialog.show();
		
	}
	/**
	 * Returns the value under key as a string, or null if reading fails, which leaves that slot
	 * empty.
	 */
	private String getName(JSONObject json,String key) {
		String param = null;
		try {
			param = json.getString(key);
		} catch (JSONException e) {
			Log.d("AdClientSDK", e.getMessage());
		}
		return param;
		
	}

	final private void sendJsResult(final String result) {
	    // Escape the result as a JS string literal before passing it to the page
	    final String quoted = JSONObject.quote(result);
	    // Posted so the script runs on the web view's thread.
	    view.post(new Runnable() {
	        public void run() {
	            // evaluateJavascript exists from KitKat on; older versions run the same call as a
	            // javascript: URL.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	                view.evaluateJavascript("mraid.nativeDialogCallback(" + quoted + ");", null);
	            } else {
	                view.loadUrl("javascript:mraid.nativeDialogCallback(" + quoted + ");");
	            }
	        }
	    });
	}
}
