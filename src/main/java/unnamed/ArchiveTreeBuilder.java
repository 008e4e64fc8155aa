/*
 * Builds a folder tree under the given root entry from slash-separated archive entry paths.
 * addEntry walks each path segment through getOrCreateChild, creating missing parent folders on
 * demand. It then stores a file leaf or sets a folder's modification time. A folder node is an
 * entry whose children map is non-null; a file leaf has null children.
 */
package unnamed;

import com.google.common.collect.Maps;

public class ArchiveTreeBuilder {
        
    private final FileSystemEntry root;

    public ArchiveTreeBuilder(FileSystemEntry root) {
        this.root = root;
    }

    public void addEntry(boolean isDirectory, String name, Long lastModified, Long size) {
        // Trailing slashes are removed so that "a/b/" yields "b" as its last segment rather than
        // an empty name.
        while (name.length() > 0 && name.charAt(name.length() - 1) == '/') {
            name = name.substring(0, name.length() - 1);
        }
        int from = 0;
        FileSystemEntry parent = root;
        while (true) {
            // Each '/' ends one folder segment; for "a/b/c.txt" the loop descends through "a" and
            // "b" and leaves "c.txt" for the final step.
            int to = name.indexOf('/', from);
            if (to < 0) {
                break;
            }
            parent = getOrCreateChild(parent, name.substring(from, to));
            from = to + 1;
        }
        name = name.substring(from);
        if (isDirectory) {
            getOrCreateChild(parent, name).setLastModified(lastModified);
        } else {
            // put replaces any entry of the same name, including a folder with its children.
            parent.getChildren().put(name, new FileSystemEntry(name, lastModified, size, null));
        }
    }

    private static FileSystemEntry getOrCreateChild(FileSystemEntry parent, String subFolderName) {
        FileSystemEntry subFolder = parent.getChildren().get(subFolderName);
        // An existing entry with null children is a file, so it is replaced by an empty folder and
        // the path can continue through it.
        if (subFolder == null || subFolder.getChildren() == null) {
            subFolder = new FileSystemEntry(subFolderName, (Long) null, (Long) null, Maps.<String, FileSystemEntry>newTreeMap());
            parent.getChildren().put(subFolderName, subFolder);
        }
        return subFolder;
    }
}
