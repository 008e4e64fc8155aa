/*
 * Describes one node of a file tree: its name, an optional timestamp and size, and an optional map
 * of child entries. FileSystemEntrySerializer walks this tree to write it and read it back.
 */
package unnamed;

import java.util.Map;

public class FileSystemEntry {

    private final String name;
    private Long lastModified;
    private final Long size;
    /**
     * Null and an empty map stay distinct through serialization: null is written as a false flag
     * and read back as null.
     */
    private final Map<String, FileSystemEntry> children;

    public FileSystemEntry(String name, Long lastModified, Long size,
                           Map<String, FileSystemEntry> children) {
        this.name = name;
        this.lastModified = lastModified;
        this.size = size;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public Map<String, FileSystemEntry> getChildren() {
        return children;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }
}
