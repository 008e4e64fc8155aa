/*
 * Shrinks bitmaps to fit a bounding box while keeping their aspect ratio, and offers the same
 * operation for drawables. fitDrawable finds a bitmap inside the drawable, either directly or in
 * the first layer of a layer stack that holds one. It rescales only when the drawable's intrinsic
 * size is zero or exceeds the box. scaleBitmap computes one uniform scale factor and builds a new
 * bitmap through a matrix; when no scaling is needed it returns the input bitmap itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class BitmapScaler {
    
    /**
     * Returns the input unchanged when it already fits; otherwise returns a new filtered bitmap
     * whose sides are both within the limits.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        
        Bitmap result = bitmap;
        if (imageWidth > 0 && imageHeight > 0 && maxWidth < imageWidth || maxHeight < imageHeight) {
            float scale;
            // Portrait images are fitted to the height first and then narrowed if still too wide.
            // For 1000x2000 into 500x500 the scale is 0.25, giving 250x500. Otherwise the scale
            // comes from the width first and is reduced if the image is still too tall.
            if (imageWidth < imageHeight) {
                scale = maxHeight / (float)imageHeight;
                if (maxWidth < scale * imageWidth) {
                    scale = maxWidth / (float)imageWidth;
                }
            } else {
                // Landscape or square: 1000x900 into 500x300 first gets 0.5 from the width, which
                // gives a height of 450; that exceeds 300, so the scale becomes 300/900, about
                // 0.333, giving 333x300.
                scale = maxWidth / (float)imageWidth;
                if (maxHeight < scale * imageHeight) {
                    scale = maxHeight / (float)imageHeight;
                }
            }
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scale, scale);
            // The last argument turns filtering on, so downscaled pixels are smoothed, and the
            // source rectangle covers the whole bitmap.
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, scaleMatrix, true);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.drawBitmap(scaledBitmap, 0, 0, null);
            result = scaledBitmap;
        }
        return result;
    }

    /**
     * Returns null when scaling is needed but no bitmap is found, so callers must handle a null
     * drawable.
     */
    public static Drawable fitDrawable(Drawable image, int maxWidth, int maxHeight, Context context) {
        BitmapDrawable imgBitmap = findBitmapDrawable(image);
    
        int imgWidth = image.getIntrinsicWidth();
        int imgHeight = image.getIntrinsicHeight();

        Drawable result = image;
        // A zero intrinsic size counts as needing a resize, so the bitmap's own pixel size then
        // decides the result in scaleBitmap.
        if (imgWidth == 0 || imgHeight == 0 || imgWidth > maxWidth || imgHeight > maxHeight) {
            if (imgBitmap == null) {
                result = null;
            } else {
                Bitmap original = imgBitmap.getBitmap();
                
                BitmapDrawable scaledBitmap = new BitmapDrawable(context.getResources(),
                        BitmapScaler.scaleBitmap(original, maxWidth, maxHeight));
                result = scaledBitmap;
            }
        }
        return result;
    }

    /**
     * Searches depth first: layers are checked in index order, nested layer drawables are searched
     * recursively, and any other drawable type yields null.
     */
    private static BitmapDrawable findBitmapDrawable(Drawable image) {
        BitmapDrawable imgBitmap;
        if (image instanceof BitmapDrawable) {
            imgBitmap = (BitmapDrawable)image;
        } else {
            if (image instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable)image;
                int layerCount = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < layerCount; ++i) {
                    imgBitmap = findBitmapDrawable(layerDrawable.getDrawable(i));
                    if (imgBitmap != null) {
                        return imgBitmap;
                    }
                }
            }
            imgBitmap = null;
        }
        return imgBitmap;
    }
}
