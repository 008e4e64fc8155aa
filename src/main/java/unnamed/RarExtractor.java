/*
 * Runs a RarService either to list an archive's entries into a SelectionState or to extract them
 * into a folder, choosing by whether a list state holder is given.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import org.openintents.unrar.RarService;

import com.google.common.base.Preconditions;

public class RarExtractor {
    private final TaskHost display;

    public RarExtractor(TaskHost display) {
        this.display = display;
    }

    /**
     * Exactly one of listStateHolder and folder must be non-null, or Preconditions throws
     * IllegalArgumentException; currentFolder gets a trailing slash before it is passed on.
     */
    public void extractArchive(File archiveFile, String archivePassword, File folder, SelectionState listStateHolder, String currentFolder, List<String> filesToKeep, List<String> filesToExtract) throws IOException {
        RarService job = new RarService(display, archivePassword, folder, listStateHolder, FileUtils.withTrailingSlash(currentFolder),
                // use HashSet to speed up contains() calls
                new HashSet<String>(filesToKeep), filesToExtract);
        if (listStateHolder != null) {
            Preconditions.checkArgument(folder == null);
            job.list(archiveFile.getPath());
        } else {
            Preconditions.checkArgument(folder != null);
            job.extract(archiveFile.getPath());
        }
    }
}
