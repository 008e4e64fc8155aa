package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

import org.b1.android.filemanager.R;

/**
 * Puts folder and file icons on list rows. init must run before display.
 */
public class IconLoader extends ImageLoaderBase
{
    private Context context;
    private DisplayOptions displayOptions;
    private MimeTypeRegistry mimeResolver;

    public void init(Context context)
    {
        this.context = context;
        ImageLoaderConfig config = new ImageLoaderConfig.ImageLoaderConfigBuilder(context).build();
        this.displayImageConfig(config);

        this.displayOptions = new DisplayOptions.DisplayOptionsBuilder()
                .setCacheInMemory(true)
                .setCacheOnDisk(true)
                .build();

        mimeResolver = MimeTypeXmlParser.loadRegistry(context);
    }

    public void display(ImageView imageView, String curdir, String fileName, boolean isDir)
    {
        // Cancels any pending load on a recycled view, so an earlier image cannot land on this
        // row.
        cancelDisplay(imageView);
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
                // A value of 0 or less means the registry has no icon for this type.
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
                // Images first show a type icon, which the loaded file then replaces. This runs
                // only when no APK icon was found.
                if (type.startsWith("image/")) {
                    loadImage(file, imageView);
                }
            }
        }
    }

    private void loadImage(File file, ImageView imageView)
    {
        // The loader takes a file URI built from the path, not a bare path.
        String url = ImageFetcher.UriScheme.FILE.toUri(file.getPath());
        displayImage(url, imageView, displayOptions);
    }
}
