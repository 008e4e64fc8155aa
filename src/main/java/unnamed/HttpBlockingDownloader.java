package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Prevents from download http/https images
 *
 */
public class HttpBlockingDownloader implements ImageUris {

    private final ImageUris wrapped;

    public HttpBlockingDownloader(ImageUris wrappedDownloader) {
        wrapped = wrappedDownloader;
    }

    @Override
    public InputStream openStream(String imageUri, Object extra) throws IOException {
        // HTTP and HTTPS URIs are refused with an unchecked exception. Every other scheme goes
        // unchanged to the wrapped downloader.
        switch (UriScheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                throw new IllegalStateException();
            default:
                return wrapped.openStream(imageUri, extra);
        }
    }
}
