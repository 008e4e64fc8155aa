/*
 * Contract for writing source files into an archive, optionally password-protected and split.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface Compressor {

    void compress(List<File> sourceFiles, File archiveFile, TaskHost display, String password, long maxVolumeSize)
            throws IOException;
}
