/*
 * Wraps another ImageDownloader and refuses HTTP and HTTPS URIs by throwing, while every other
 * scheme goes on to the wrapped downloader unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Prevents from download http/https images
 *
 */
public class HttpBlockingDownloader implements ImageDownloader {

    private final ImageDownloader wrapped;

    public HttpBlockingDownloader(ImageDownloader wrappedDownloader) {
        wrapped = wrappedDownloader;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        switch (ImageDownloader.Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                // This is an unchecked exception rather than IOException, so callers that catch
                // only IOException do not catch it.
                throw new IllegalStateException();
            default:
                return wrapped.getStream(imageUri, extra);
        }
    }
}
