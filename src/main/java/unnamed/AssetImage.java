/*
 * Describes one image asset, given either by URL or by an already decoded Bitmap, together with
 * its width and height. Each constructor leaves the other source null. A Drawable can be attached
 * later with setDrawable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AssetImage {
    private String url;
    private Bitmap bitmap;
    private int width;
    private int height;

    private Drawable drawable;

    public AssetImage(final String url, final int width, final int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public AssetImage(final Bitmap bitmap, final int width, final int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(final Drawable drawable) {
        this.drawable = drawable;
    }
}
