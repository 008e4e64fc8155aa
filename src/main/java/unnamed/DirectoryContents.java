/*
 * Carries one directory scan's result lists per entry kind and whether a .nomedia file was seen.
 */
package unnamed;

import java.util.List;

import org.openintents.filemanager.IconifiedText;

public class DirectoryContents {
    public List<IconifiedText> directories;
    public List<IconifiedText> files;
    public List<IconifiedText> sdCardEntries;
    public List<IconifiedText> upEntries;
    public boolean noMedia;

    DirectoryContents() {
    }
}
