package unnamed;

import static org.junit.Assert.assertEquals;

import org.b1.android.filemanager.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MimeTypeXmlParserTest {

    @Test
    public void registryFromXmlMapsExtensionToTypeAndIcon() {
        MimeTypeRegistry registry = MimeTypeXmlParser.loadRegistry(RuntimeEnvironment.getApplication());

        assertEquals("text/plain", registry.getMimeType("notes.txt"));
        assertEquals(R.drawable.mime_text, registry.getIconResId("text/plain"));
        assertEquals("*/*", registry.getMimeType("noextension"));
    }
}
