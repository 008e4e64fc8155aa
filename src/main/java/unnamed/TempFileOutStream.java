/*
 * Receives one extracted file's bytes from 7-Zip-JBinding and writes them into the part file of a
 * PartialFileWriter for the target. finish either commits the part file, sets its modification
 * time and adds the final path to resultList, or, with errors, closes both quietly without
 * committing. write checks for cancellation before each chunk.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.SevenZipException;

public class TempFileOutStream implements ISequentialOutStream {
    private final Date lastModified;
    private final TaskHost display;
    private final List<String> resultList;
    private final PartialFileWriter tempFile;

    private final OutputStream outputStream;

    public TempFileOutStream(File targetFile, Date lastModified,
            TaskHost display, List<String> resultList) throws SevenZipException {
        this.lastModified = lastModified;
        this.display = display;
        this.resultList = resultList;
        try {
            this.tempFile = new PartialFileWriter(targetFile,
                    IdentityNameTransformer.INSTANCE);
        } catch (IOException e) {
            throw new SevenZipException(e);
        }
        try {
            this.outputStream = new FileOutputStream(tempFile.getPartFile());
        } catch (FileNotFoundException e) {
            // If the part file cannot be opened, the writer is closed before the failure is
            // reported, so nothing stays open.
            try {
                tempFile.close();
            } catch (IOException ioe) {
                throw new SevenZipException(ioe);
            }
            throw new SevenZipException(e);
        }
    }

    @Override
    public int write(byte[] data) throws SevenZipException {
        display.checkCancelled();
        try {
            outputStream.write(data);
        } catch (IOException e) {
            throw new SevenZipException(e);
        }
        // Reports the whole chunk as consumed; a failed write throws instead.
        return data.length;
    }

    public void finish(boolean hasErrors) throws SevenZipException {
        try {
            if (hasErrors) {
                FileUtils.closeQuietly(outputStream);
                FileUtils.closeQuietly(tempFile);
            } else {
                try {
                    outputStream.close();
                    tempFile.commit();
                    FileUtils.setModifiedDate(tempFile.getFinalFile(),
                            lastModified);
                    if (resultList != null) {
                        resultList.add(tempFile.getFinalFile().getPath());
                    }
                } finally {
                    // The writer is closed even when commit or setting the date fails.
                    tempFile.close();
                }
            }
        } catch (IOException e) {
            throw new SevenZipException(e);
        }
    }
}
