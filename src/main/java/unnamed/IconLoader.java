/*
 * Image loader that puts the right icon into a list row's ImageView. init must run before display:
 * it configures the loader, sets in-memory and on-disk caching, and loads the MIME registry that
 * display relies on. display tries the options in this order: the folder icon for directories,
 * then an APK icon, then a MIME-mapped resource, then a default app icon, then the generic file
 * icon. Image files also get a thumbnail loaded asynchronously from a file URI, which replaces the
 * placeholder icon once ready.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import org.b1.android.filemanager.R;

public class IconLoader extends ImageLoader
{
    private Context context;
    private DisplayImageOptions displayOptions;
    private MimeTypeRegistry mimeResolver;

    public void init(Context context)
    {
        this.context = context;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        this.init(config);

        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        mimeResolver = MimeTypeXmlParser.loadRegistry(context);
    }

    public void display(ImageView imageView, String curdir, String fileName, boolean isDir)
    {
        // Cancels any pending load tied to this recycled view first, so an image for a file shown
        // earlier in this row cannot land on it later.
        cancelDisplayTask(imageView);
        if (isDir) {
            // directory icon:
            imageView.setImageResource(R.drawable.ic_launcher_folder);
        }
        else {
            // file icon:
            String type = mimeResolver.getMimeType(fileName);
            File file = new File(curdir, fileName);
            Drawable icon = DirectoryScanner.getApkIcon(file, type, context);
            if (icon != null) {
                imageView.setImageDrawable(icon);
            }
            else {
                int resId = mimeResolver.getIconResId(type);
                // A resource id of zero or less means the registry has no icon for this type, so
                // the fallbacks are tried.
                if (resId > 0) {
                    imageView.setImageResource(resId);
                }
                else {
                    icon = DirectoryScanner.getDefaultAppIcon(file, type, context);
                    if (icon != null) {
                        imageView.setImageDrawable(icon);
                    }
                    else {
                        imageView.setImageResource(R.drawable.ic_launcher_file);
                    }
                }
                // The placeholder icon set above stays visible until the loader replaces it with
                // the actual image.
                if (type.startsWith("image/")) {
                    loadImage(file, imageView);
                }
            }
        }
    }

    private void loadImage(File file, ImageView imageView)
    {
        // Turns the path into the file-scheme URI form that the loader's downloader accepts.
        String url = ImageDownloader.Scheme.FILE.wrap(file.getPath());
        displayImage(url, imageView, displayOptions);
    }
}
