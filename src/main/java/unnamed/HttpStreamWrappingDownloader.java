package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class HttpStreamWrappingDownloader implements ImageDownloader {

    private final ImageDownloader wrapped;

    public HttpStreamWrappingDownloader(ImageDownloader wrappedDownloader) {
        wrapped = wrappedDownloader;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {

        // The wrapped downloader opens the stream first for every scheme. Only HTTP and HTTPS
        // results are then wrapped in FlushedInputStream.
        InputStream imageStream = wrapped.getStream(imageUri, extra);
        switch (ImageDownloader.Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                imageStream = new FlushedInputStream(imageStream);
                break;

        }

        return imageStream;
    }
}
