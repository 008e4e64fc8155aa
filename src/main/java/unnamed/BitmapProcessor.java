package unnamed;

import android.graphics.Bitmap;

/**
 * Interface for image processing.
 * 
 */
public interface BitmapProcessor {
	/**
	 * Process incoming image
	 * 
	 * @return Processed bitmap.
	 * @param pBitmap
	 *            Incoming bitmap to process
	 */
	Bitmap process(Bitmap pBitmap);
}
