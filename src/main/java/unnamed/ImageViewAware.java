package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Wrapper for {@link android.widget.ImageView ImageView}. Size computing algorithm (go by steps until get non-zero
 * value):<br />
 * <b>1)</b> Get the actual drawn <br/>
 * <b>2)</b> Get layout width and height ({@link ImageView#getLayoutParams()})<br />
 * <b>3)</b> Get maxWidth and maxHeight<br />
 *
 */
public class ImageViewAware implements ImageAware {

	/**
	 * Held weakly so this wrapper never keeps the ImageView alive; every accessor must handle
	 * get() returning null after collection.
	 */
	protected Reference<ImageView> imageRef;
	/** Whether the actual drawn size of the view is checked first */
	protected boolean checkActualViewSize;

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public View getWrappedView() {
        return getImageView();
    }


    /**
     * Creates View wrapper for {@link android.widget.ImageView}. <br />
     * <b>NOTE:</b> {@link #ImageViewAware(android.widget.ImageView, boolean) New wrapper} is created with
     * <b>checkActualViewSize = true</b>
     *
     * @param imageView {@link android.widget.ImageView ImageView} to work with
     */
    public ImageViewAware(ImageView imageView) {
        this(imageView, true);
    }

    /**
     * Creates View wrapper for {@link android.widget.ImageView}.
     *
     * @param imageView {@link android.widget.ImageView ImageView} to work with
     * @param checkActualViewSize <b>true</b> - then {@link #getWidth()} and {@link #getHeight()} will check actual
     *            ImageView drawn sizes (useful for ImageView which has <i>wrap_content</i> layout parameters).
     */
    public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        imageRef = new WeakReference<ImageView>(imageView);
        this.checkActualViewSize = checkActualViewSize;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public int getWidth() {
        ImageView imageView = imageRef.get();
        if (imageView != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int width = 0;
            // The drawn size is skipped for WRAP_CONTENT. MATCH_PARENT and WRAP_CONTENT are
            // negative, so the <= 0 checks fall past them. Example: MATCH_PARENT (-1) before
            // layout (drawn width 0) falls through to mMaxWidth.
            if (checkActualViewSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = imageView.getWidth(); // Get actual image width
            }
            if (width <= 0 && params != null) width = params.width; // Get layout width parameter
            if (width <= 0) width = readIntField(imageView, "mMaxWidth"); // Check maxWidth parameter
            return width;
        }
        // 0 when the view has been collected, and also when no step yields a positive size.
        return 0;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public int getHeight() {
        ImageView imageView = imageRef.get();
        if (imageView != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int height = 0;
            // Same fallback order as getWidth, applied to height.
            if (checkActualViewSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = imageView.getHeight(); // Get actual image height
            }
            if (height <= 0 && params != null) height = params.height; // Get layout height parameter
            if (height <= 0) height = readIntField(imageView, "mMaxHeight"); // Check maxHeight parameter
            return height;
        }
        return 0;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public ImageSize getSize() {
        ImageView imageView = imageRef.get();
        if (imageView != null) {
            return new ImageSize(getWidth(), getHeight());
        }
        // Returns null, not an empty size, once the view is collected.
        return null;
    }

    
    /** Returns {@link android.widget.ImageView ImageView} wrapped by this object. */
    public ImageView getImageView() {
        return imageRef.get();
    }

    /** Returns <b>true</b> if {@link android.widget.ImageView ImageView} is collected by GC. */
    @Override
    public boolean isCollected() {
        return imageRef.get() == null;
    }


    /**
     * 
     * {@inheritDoc}
     * <p/>
     * Returns {@link android.widget.ImageView#hashCode() ImageView hashcode} if {@link android.widget.ImageView
     * ImageView} is <b>not</b> collected by GC. If it is collected then returns the hash code of this wrapper.
     */
    @Override
    public int getId() {
        ImageView imageView = imageRef.get();
        // After collection the id falls back to this wrapper's identity hash, so it differs from
        // the id the live view had.
        return imageView == null ? super.hashCode() : imageView.hashCode();
    }


    /**
     * Reads a field of ImageView by reflection. Returns 0 when the field is missing or
     * inaccessible, or its value is not positive or is Integer.MAX_VALUE, so an unbounded maximum
     * yields 0.
     */
    private static int readIntField(Object object, String fieldName) {
        try {
            // Looked up on ImageView itself, so a field of the same name declared in a subclass is
            // not read.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                return fieldValue;
            }
        } catch (Exception ignored) {
            // Failures are logged and fall through to 0 rather than propagating.
            Logger2.error(ignored);
        }
        return 0;
    }

	/**
	 * Returns false and sets nothing when the ImageView was collected; true means the drawable was
	 * handed to the view.
	 */
	@Override
	public boolean setImageDrawable(Drawable drawable) {
		boolean success = false;
		final ImageView imageView = imageRef.get();

        if (imageView != null) {
        	imageView.setImageDrawable(drawable);
        	success = true;
        }
		
		return success;
	}
	

	/**
	 * Same contract as setImageDrawable: false only when the view was collected.
	 */
	@Override
	public boolean setImageBitmap(Bitmap image) {

		boolean success = false;
		final ImageView imageView = imageRef.get();

        if (imageView != null) {
        	imageView.setImageBitmap(image);
        	success = true;
        }
		return success;
	}
}
