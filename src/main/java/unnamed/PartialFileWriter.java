/*
 * Lets a file be written under a temporary part name and then moved to its final name. The
 * constructor reserves a unique final name through FileCreator, then renames that file to a part
 * name beside it, or else deletes it and creates a temp file in the same folder. The caller writes
 * to getPartFile, calls commit to move it onto the final name, and calls close to remove any part
 * file that is left.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Random;

public class PartialFileWriter implements Closeable {
    private static final Random random = new Random();
    private final File partFile;
    private final File finalFile;

    public PartialFileWriter(File finalFile, NameTransformer nameTransformer) throws IOException {
        this.finalFile = FileCreator.createUniqueFile(finalFile, nameTransformer);
        this.partFile = createPartFile(this.finalFile);
    }

    public File getFinalFile() {
        return finalFile;
    }

    public File getPartFile() {
        return partFile;
    }

    /**
     * The final name is deleted first, so whatever exists there is replaced by the part file.
     */
    public void commit() throws IOException {
        FileUtils.deleteFile(finalFile);
        FileUtils.renameOrThrow(partFile, finalFile);
    }

    @Override
    public void close() throws IOException {
        // After a successful commit the part file has already been renamed, so this removes
        // leftovers only after a failed or skipped commit.
        FileUtils.deleteFile(partFile);
    }

    private static File createPartFile(File finalFile) throws IOException {
        File folder = finalFile.getParentFile();
        String filename = finalFile.getName();
        File partFile = new File(folder, filename + ".part");
        // Tries name.part, then up to 100 random names such as name.12345.part, until one does not
        // exist.
        for (int i = 0; partFile.exists() && i < 100; ++i) {
            partFile = new File(folder, filename + "." + random.nextInt() + ".part");
        }
        // Renaming the reserved final file keeps its name free for commit; when no free part name
        // was found or the rename failed, a temp file with prefix "---" is used instead.
        if (partFile.exists() || !FileUtils.renameFile(finalFile, partFile)) {
            // just make sure that finalFile does not refer to existing file
            FileUtils.deleteFile(finalFile);

            partFile = File.createTempFile("---", ".part", folder);
        }
        return partFile;
    }
}
