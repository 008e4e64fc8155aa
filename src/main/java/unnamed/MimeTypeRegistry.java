package unnamed;

import android.webkit.MimeTypeMap;

import com.google.common.base.MoreObjects;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeRegistry {

    private Map<String,String> extensionsByMimeType = new HashMap<String, String>();
    private Map<String,Integer> iconsByExtension = new HashMap<String, Integer>();

    /**
     * The icon table is keyed by the second argument exactly as given, while addMapping lowercases
     * that argument before storing it as the value of the type table.
     */
    public void addMappingWithIcon(String mimetype, String extension, int iconResId) {
        addMapping(mimetype, extension);
        iconsByExtension.put(extension, iconResId);
    }

    public void addMapping(String mimetype, String extension) {
        extension = extension.toLowerCase();
        extensionsByMimeType.put(mimetype, extension);
    }

    public String getMimeType(String filename) {
        // The extension includes a leading character, which the substring(1) below drops before
        // asking the platform; the own table is looked up with it kept.
        String extension = FileUtils.getExtension(filename);
        String result;
        if (extension.length() > 0) {
            String webkitMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (webkitMime != null) {
                return webkitMime;
            }
        }
        result = MoreObjects.firstNonNull(extensionsByMimeType.get(extension), "*/*");

        return result;
    }

    public int getIconResId(String mimetype) {
        Integer iconResId = iconsByExtension.get(mimetype);
        // Unknown keys give 0, which is never a valid Android resource ID.
        return iconResId == null ? 0 : iconResId;
    }

}
