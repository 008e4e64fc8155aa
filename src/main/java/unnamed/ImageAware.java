package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Represents wrapper of {@link android.view.View view} for the image loader. If it returns {@link View} then this
 * view will be used in ImageLoader's work. Else provide width and height for ImageLoader's work.
 *
 */
public interface ImageAware {
	/**
	 * @return Wrapped {@link android.view.View view} if it wraps view otherwise <b>null</b>
	 */
    View getWrappedView();

    /**
     * @return Width which will be used in ImageLoader as desired image width.
     */
    int getWidth();

    /**
     * @return Height which will be used in ImageLoader as desired image height.
     */
    int getHeight();

    /**
     * @return Dimensions which will be used in ImageLoader as desired image dimensions.
     */
    ImageSize getSize();

    /**
     * @return <b>true</b> - if view is collected by GC; otherwise <b>false</b>.
     */
    boolean isCollected();

    /**
     * @return ID of view. If the view is no longer available, another hash code can be returned.
     */
    int getId();


    /**
     *
     * Sets an image Drawable on the underlying view.
     */
    boolean setImageDrawable(Drawable drawable);

    /**
     *
     * Sets an image Bitmap on the underlying view.
     */
    boolean setImageBitmap(Bitmap image);
}
