/*
 * Writes a FileSystemEntry tree to a binary stream depth first and reads it back in the same
 * order. Each entry is written as its name, two optional longs and, when it has a child map, a
 * count followed by every child in the same form. read must consume fields exactly as write emits
 * them, so the two methods must change together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import com.google.common.collect.Maps;

public class FileSystemEntrySerializer {
    public static void write(FileSystemEntry fsObject, DataOutputStream stream) throws IOException {
        stream.writeUTF(fsObject.getName());
        writeOptionalLong(fsObject.getLastModified(), stream);
        writeOptionalLong(fsObject.getSize(), stream);
        Map<String, FileSystemEntry> children = fsObject.getChildren();
        // A false flag stands for a null map; an empty map writes true and a count of 0.
        if (children == null) {
            stream.writeBoolean(false);
        } else {
            stream.writeBoolean(true);
            stream.writeInt(children.size());
            // Map keys are not written; on reading, each child is keyed by its own name.
            for (FileSystemEntry child : children.values()) {
                write(child, stream);
            }
        }
    }

    public static FileSystemEntry read(DataInputStream stream) throws IOException {
        String name = stream.readUTF();
        Long lastModified = readOptionalLong(stream);
        Long size = readOptionalLong(stream);
        Map<String, FileSystemEntry> children = null;
        if (stream.readBoolean()) {
            // Loaded children are kept in name order, not write order. Two children with the same
            // name leave only the later one.
            children = Maps.newTreeMap();
            for (int children_count = stream.readInt(); children_count > 0; --children_count) {
                FileSystemEntry child = read(stream);
                children.put(child.getName(), child);
            }
        }
        return new FileSystemEntry(name, lastModified, size, children);
    }

    /**
     * Writes one flag, then the 8-byte value only when it is present.
     */
    private static void writeOptionalLong(Long value, DataOutputStream stream)
            throws IOException {
        if (value == null) {
            stream.writeBoolean(false);
        } else {
            stream.writeBoolean(true);
            stream.writeLong(value);
        }
    }

    private static Long readOptionalLong(DataInputStream stream) throws IOException {
        return stream.readBoolean() ? stream.readLong() : null;
    }
}
