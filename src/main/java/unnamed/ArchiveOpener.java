package unnamed;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.VolumedArchiveInStream;

/**
 * Opens one archive or split set and hands it to an ArchiveExtractor2 for extraction or listing.
 */
public class ArchiveOpener {
    private final TaskHost display;

    public ArchiveOpener(TaskHost display) {
        this.display = display;
    }

    public void extract(File volume, File destinationFile, String password,
            SelectionState listingResult, String path, List<String> nameList,
            List<String> resultList) {
        ArchiveExtractor2 callback = new ArchiveExtractor2(display, password,
                destinationFile, listingResult, resultList);
        // Stays true unless both open and extraction succeed, so finish discards partial output on
        // any failure.
        boolean hasErrors = true;
        try {
            try {
                // A split set is named to the 7-Zip "Split" handler, which would hand back the
                // joined volumes as one file, so its format is given.
                IInArchive archive = SevenZip.openInArchive(volume.getPath().endsWith(".001")
                        ? ArchiveFormat.SEVEN_ZIP : null, openVolume(callback, volume), callback);
                try {
                    callback.extractArchive(archive, path, nameList);
                } finally {
                    archive.close();
                }
            } catch (SevenZipException e) {
                throw callback.wrapException(e, volume);
            }
            hasErrors = false;
        } finally {
            callback.finish(hasErrors);
        }
    }

    /**
     * Names ending in ".001" are read as a split archive whose later volumes come from the
     * callback's getStream. The served VolumedArchiveInStream keeps its first-volume name check, so
     * only ".7z.001" sets open this way. Other files are opened as a single stream.
     */
    private static IInStream openVolume(ArchiveExtractor2 callback, File file)
            throws SevenZipException {
        final String path = file.getPath();
        try {
            return path.endsWith(".001") ? new VolumedArchiveInStream(path,
                    callback) : callback.openStream(path);
        } catch (ExecutionException e) {
            throw new SevenZipException(e);
        }
    }

}
