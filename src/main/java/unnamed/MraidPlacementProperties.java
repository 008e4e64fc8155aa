/*
 * Holds a placement's MRAID size, position and flags, with the size starting at the full screen.
 * updateFromJson scales width, height, x and y from the JSON values to pixels by the display
 * density and sets the close-button, modal and swipe flags. It then calls fitToScreen to shrink
 * any oversize dimensions to the screen. Keys missing from the JSON leave the fields unchanged.
 */
package unnamed;

import android.util.DisplayMetrics;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AdClientView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set of MRAID properties related to certain placement instance.
 */
public class MraidPlacementProperties {

    private float density;
    private volatile int width;
    private volatile int height;
    public int positionX = 0;
    public int positionY = 0;
    public boolean modal = true;
    public boolean ignoreSwipe;
    /**
     * Screen size is captured once in the constructor and is the bound fitToScreen uses.
     */
    private int screenWidth;
    private int screenHeight;
    public boolean useCustomClose;

    private AdClientView view;

    public MraidPlacementProperties(AdClientView view) {
        DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
        this.width = dm.widthPixels;
        this.height = dm.heightPixels;
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.view = view;
        density = view.getResources().getDisplayMetrics().density;
    }

    public void updateFromJson(String json) {
        try {
            JSONObject jobj = new JSONObject(json);

            if (jobj.has("width")) {
                // Example: width 320 at density 2.0 becomes 640 pixels; the int cast drops any
                // fraction.
                width = (int) (jobj.getInt("width") * density);
            }
            if (jobj.has("height")) {
                height = (int) (jobj.getInt("height") * density);
            }

            if (jobj.has("useCustomClose")) {
                useCustomClose = jobj.getBoolean("useCustomClose");
                if (useCustomClose) {
                    if(view.getCloseButton() != null) {
                        // The drawable is cleared inside a posted Runnable, which fetches the
                        // close button again when it runs.
                        view.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                view.getCloseButton().setImageDrawable(null);
                            }
                        });
                    }
                }
            }

            if (jobj.has("x")) {
                positionX = (int) (jobj.getInt("x") * density);
            }
            
            if (jobj.has("y")) {
            	positionY = (int) (jobj.getInt("y") * density);
            }

            if (jobj.has("isModal")) {
                modal = jobj.getBoolean("isModal");
            }

            if (jobj.has("ignoreSwipe")) {
                ignoreSwipe = jobj.getBoolean("ignoreSwipe");
            }

        } catch (JSONException e) {
            // A bad value stops parsing at that key; fields set before it stay updated, and
            // fitToScreen still runs.
            AdClientLog.e("AdClientSDK", e.getMessage(), e);
        }

        fitToScreen();

    }

    public boolean isUseCustomClose() {
        return useCustomClose;
    }

    // Shrinks the size to the screen, keeping the aspect ratio.
    private void fitToScreen() {

        if ((width > screenWidth) || (height > screenHeight)) {

            float aspect = ((float) height) / width;

            int diffWidth = (int) ((width - screenWidth) * aspect);
            int diffHeight = (int) ((height - screenHeight) * aspect);

            // Cross-multiplying in long avoids int overflow. Example: on a 1080x1920 screen with a
            // 2160x1000 request, aspect is about 0.463. Comparing 2160*1920 with 1000*1080 picks
            // the width branch, giving 1080x500.
            if ((long) width * screenHeight > (long) height * screenWidth) {
                width = screenWidth;
                height = (int) (width * aspect);
            } else {
                height = screenHeight;
                width = (int) (height / aspect);
            }

        }
    }

}
