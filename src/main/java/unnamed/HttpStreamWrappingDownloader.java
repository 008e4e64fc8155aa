package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class HttpStreamWrappingDownloader implements ImageUris {

    private final ImageUris wrapped;

    public HttpStreamWrappingDownloader(ImageUris wrappedDownloader) {
        wrapped = wrappedDownloader;
    }

    @Override
    public InputStream openStream(String imageUri, Object extra) throws IOException {

        // The wrapped downloader opens the stream first for every scheme. Only HTTP and HTTPS
        // results are then wrapped in NetworkInputStream.
        InputStream imageStream = wrapped.openStream(imageUri, extra);
        switch (UriScheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                imageStream = new NetworkInputStream(imageStream);
                break;

        }

        return imageStream;
    }
}
