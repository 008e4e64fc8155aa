/*
 * Builds a MimeTypeRegistry from the app's mimetypes XML resource and caches it in a static field,
 * so later calls to loadRegistry return the same registry without parsing again. loadRegistry
 * creates a parser instance for the app's own package and hands it the XML. parseTypes then walks
 * every event and turns each "type" start tag into one registry entry through parseTypeEntry,
 * resolving icon attributes to resource IDs through the package's Resources. Parse and I/O
 * failures are logged and rethrown as RuntimeException, and the XML parser is closed in every
 * case.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.b1.android.filemanager.R;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MimeTypeXmlParser {

    /**
     * packageName and resources are used only by parseTypeEntry to turn icon names into resource
     * IDs.
     */
    private String packageName;
    private Resources resources;
    private static MimeTypeRegistry cachedRegistry;

    /**
     * Per-parse state: parseXml sets parser and parseTypes sets registry, so parseTypeEntry reads
     * the current tag's attributes and adds entries only while a parse is running.
     */
    private XmlPullParser parser;
    private MimeTypeRegistry registry;

    public MimeTypeXmlParser(Context context, String packageName) throws PackageManager.NameNotFoundException {
        this.packageName = packageName;
        // Throws NameNotFoundException when the package is not installed; loadRegistry turns that
        // into a RuntimeException.
        this.resources = context.getPackageManager().getResourcesForApplication(packageName);
    }

    public static MimeTypeRegistry loadRegistry(Context context) {
        // The cache is filled only after a successful parse, so a failed load is attempted again
        // on the next call.
        if (cachedRegistry != null) {
            return cachedRegistry;
        }

        XmlResourceParser parser = context.getResources().getXml(R.xml.mimetypes);
        try {
            MimeTypeXmlParser mimeTypeParser = new MimeTypeXmlParser(context, context.getPackageName());
            MimeTypeRegistry registry =  mimeTypeParser.parseXml(parser);
            cachedRegistry = registry;
            return registry;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        } catch (XmlPullParserException e) {
            Log.e("MimeTypeParser", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("MimeTypeParser", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            parser.close();
        }
    }

    private MimeTypeRegistry parseXml(XmlResourceParser parser) throws XmlPullParserException, IOException {
        this.parser = parser;

        return parseTypes();
    }

    private MimeTypeRegistry parseTypes() throws XmlPullParserException, IOException {
        registry = new MimeTypeRegistry();

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // getName returns null for text and end-document events, but the name is only used
            // inside the START_TAG case.
            String name = parser.getName();

            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equals("type")) {
                        parseTypeEntry();
                    }
                    break;
            }

            // Advancing only after handling the current event keeps the first event, read with
            // getEventType, from being skipped.
            event = parser.next();
        }

        return registry;
    }

    private void parseTypeEntry() {
        String extension = parser.getAttributeValue(null, "extension");
        String mimetype = parser.getAttributeValue(null, "mimetype");
        String iconString = parser.getAttributeValue(null, "icon");
        if (iconString != null) {
            // The first character of the attribute is dropped, and the rest is resolved by name
            // with a null type in the package; getIdentifier returns 0 when nothing matches.
            int iconResId = resources.getIdentifier(iconString.substring(1), null, packageName);
            if (iconResId > 0) {
                // The extension attribute is passed first and the mimetype second, so the type
                // table maps the extension to the lowercased mimetype and the icon table is keyed
                // by the mimetype as given.
                registry.addMappingWithIcon(extension, mimetype, iconResId);
                return;
            }
        }

        // Entries without an icon, or whose icon cannot be resolved, get only the type mapping.
        registry.addMapping(extension, mimetype);
    }
}
