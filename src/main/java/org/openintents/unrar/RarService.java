/*
 * Reads a RAR file through junrar, either building a browsable tree of its entries (list) or
 * writing chosen entries to disk (extract). Each call opens the archive, works on it and closes it
 * in a finally block; open() turns junrar and IO errors into ArchiveStateException with a
 * ZipErrorCode. Extraction first collects the matching headers and their total unpacked size. It
 * then writes each file through a part file, reporting progress from the bytes passed through, and
 * sets the folder times last. The display host is polled between entries and on every write, so a
 * cancel takes effect even in the middle of a file.
 */
package org.openintents.unrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.github.junrar.Archive;
import com.github.junrar.exception.CrcErrorException;
import com.github.junrar.exception.NotRarArchiveException;
import com.github.junrar.exception.RarException;
import com.github.junrar.exception.UnsupportedRarEncryptedException;
import com.github.junrar.exception.UnsupportedRarV5Exception;
import com.github.junrar.rarfile.FileHeader;

import unnamed.ArchiveStateException;
import unnamed.ArchiveTreeBuilder;
import unnamed.FileUtils;
import unnamed.FolderCreator;
import unnamed.IdentityNameTransformer;
import unnamed.PartialFileWriter;
import unnamed.SelectionState;
import unnamed.TaskHost;
import unnamed.ZipErrorCode;

/**
 * Lists or extracts a RAR archive through junrar. Failures are thrown as ArchiveStateException
 * carrying the unrar error code (MISSING_PASSWORD, BAD_PASSWORD, BAD_DATA, ...).
 */
public class RarService {

    private final TaskHost display;
    private final String password;
    private final File folder;
    private final SelectionState listState;
    /** Folder inside the archive, "" or ending in '/'. */
    private final String currentFolder;
    /** First path segments below currentFolder to extract; empty means the whole archive. */
    private final Set<String> names;
    /**
     * Receives the final path of each extracted file; may be null, in which case no paths are
     * kept.
     */
    private final List<String> results;

    /**
     * Progress counters for extract: totalSize sums the unpacked sizes of the chosen files, and
     * bytesWritten grows with each chunk written. Both are only ever added to, never reset.
     */
    private long totalSize;
    private long bytesWritten;

    public RarService(TaskHost display, String password, File folder, SelectionState listState,
                      String currentFolder, Set<String> names, List<String> results) {
        this.display = display;
        this.password = password;
        this.folder = folder;
        this.listState = listState;
        // A null folder is treated as the archive root.
        this.currentFolder = currentFolder == null ? "" : currentFolder;
        this.names = names;
        this.results = results;
    }

    /**
     * Fills listState.root with the archive tree; selected becomes true if any entry is encrypted.
     */
    public void list(String path) {
        Archive archive = open(path);
        try {
            ArchiveTreeBuilder builder = new ArchiveTreeBuilder(listState.root);
            for (FileHeader header : archive.getFileHeaders()) {
                display.checkCancelled();
                // With |= the flag stays true once any entry is encrypted, and an earlier true in
                // listState is kept as well.
                listState.selected |= header.isEncrypted();
                String name = entryName(header);
                if (header.isDirectory()) {
                    builder.addEntry(true, name, toTime(header.getMTime()), null);
                } else {
                    // Folders get no size; files pass their full unpacked size.
                    builder.addEntry(false, name, toTime(header.getMTime()), header.getFullUnpackSize());
                }
            }
        } finally {
            close(archive);
        }
    }

    /**
     * Extracts the selected entries into folder. With names given, only entries below
     * currentFolder whose first segment is in names are taken, and currentFolder is cut from their
     * paths.
     */
    public void extract(String path) {
        Archive archive = open(path);
        try {
            // With no names, the whole archive is taken at full paths and nothing is cut. Example:
            // currentFolder "docs/" and names {"a"} take "docs/a/b.txt" and write it as "a/b.txt"
            // under folder.
            String prefix = names.isEmpty() ? "" : currentFolder;
            List<FileHeader> headers = new ArrayList<FileHeader>();
            for (FileHeader header : archive.getFileHeaders()) {
                String name = entryName(header);
                if (names.isEmpty() || (name.startsWith(prefix)
                        && names.contains(FileUtils.getFirstPathSegment(name.substring(prefix.length()))))) {
                    // The password check runs while headers are collected, before anything is
                    // written, so a missing password fails with no partial output.
                    if (header.isEncrypted() && password == null) {
                        throw new ArchiveStateException(ZipErrorCode.MISSING_PASSWORD);
                    }
                    headers.add(header);
                    if (!header.isDirectory()) {
                        // Math.max keeps a negative size from lowering the total.
                        totalSize += Math.max(header.getFullUnpackSize(), 0L);
                    }
                }
            }
            // Folder times are set last, deepest first, because writing children changes them.
            Map<File, Date> folderTimes = new TreeMap<File, Date>(java.util.Collections.<File>reverseOrder());
            for (FileHeader header : headers) {
                display.checkCancelled();
                File file = new File(folder, entryName(header).substring(prefix.length()));
                if (header.isDirectory()) {
                    // The time is keyed on the folder this call returns, and that is the folder
                    // whose date is set at the end.
                    File created = FolderCreator.createUniqueFolder(file, IdentityNameTransformer.INSTANCE);
                    if (header.getMTime() != null) {
                        folderTimes.put(created, header.getMTime());
                    }
                } else {
                    extractFile(archive, header, file);
                }
            }
            for (Map.Entry<File, Date> entry : folderTimes.entrySet()) {
                FileUtils.setModifiedDate(entry.getKey(), entry.getValue());
            }
        } catch (IOException e) {
            // IOExceptions from creating folders, writing files or setting dates become EWRITE; a
            // null message turns into the text "null".
            throw new ArchiveStateException(String.valueOf(e.getMessage()), ZipErrorCode.EWRITE);
        } finally {
            close(archive);
        }
    }

    private void extractFile(Archive archive, FileHeader header, File file) throws IOException {
        // Data goes to the writer's part file, and commit() is reached only after the whole entry
        // is written without error; close() in the finally runs either way.
        PartialFileWriter outputFile = new PartialFileWriter(file, IdentityNameTransformer.INSTANCE);
        try {
            OutputStream stream = new FileOutputStream(outputFile.getPartFile());
            try {
                archive.extractFile(header, new FilterOutputStream(stream) {
                    @Override
                    public void write(byte[] buffer, int offset, int length) throws IOException {
                        // Checking for a cancel on every chunk lets a long file stop partway
                        // through.
                        display.checkCancelled();
                        out.write(buffer, offset, length);
                        bytesWritten += length;
                        if (totalSize > 0) {
                            // Scales progress to 1..99: 50 of 200 bytes gives 50*98/200+1 = 25,
                            // and the last byte gives 99. The multiply happens in long before the
                            // divide, and the totalSize > 0 test avoids dividing by zero when
                            // every chosen file is empty.
                            display.setProgress((int) (bytesWritten * 98 / totalSize) + 1);
                        }
                    }
                });
            } catch (CrcErrorException e) {
                // A CRC error in an encrypted entry means the password is wrong.
                throw new ArchiveStateException(e.toString(),
                        header.isEncrypted() ? ZipErrorCode.BAD_PASSWORD : ZipErrorCode.BAD_DATA);
            } catch (RarException e) {
                // Other junrar errors are mapped the same way: on an encrypted entry they are
                // taken as a wrong password.
                throw new ArchiveStateException(e.toString(),
                        header.isEncrypted() ? ZipErrorCode.BAD_PASSWORD : ZipErrorCode.BAD_DATA);
            } finally {
                // The stream is closed before commit(), so all data has reached the part file by
                // then.
                stream.close();
            }
            outputFile.commit();
            if (header.getMTime() != null) {
                // The date is set on the final file, after commit().
                FileUtils.setModifiedDate(outputFile.getFinalFile(), header.getMTime());
            }
            if (results != null) {
                results.add(outputFile.getFinalFile().getPath());
            }
        } finally {
            outputFile.close();
        }
    }

    private Archive open(String path) {
        try {
            Archive archive = new Archive(new File(path), password);
            // An archive with no main header is treated as broken; it is closed here because the
            // caller never receives it.
            if (archive.getMainHeader() == null) {
                close(archive);
                throw new ArchiveStateException(ZipErrorCode.BAD_ARCHIVE);
            }
            return archive;
        } catch (UnsupportedRarEncryptedException e) {
            // encrypted headers: a name list needs the password
            throw new ArchiveStateException(e.toString(),
                    password == null ? ZipErrorCode.MISSING_PASSWORD : ZipErrorCode.BAD_PASSWORD);
        } catch (NotRarArchiveException e) {
            // Both a non-RAR file and a RAR5 archive are reported as UNKNOWN_FORMAT.
            throw new ArchiveStateException(e.toString(), ZipErrorCode.UNKNOWN_FORMAT);
        } catch (UnsupportedRarV5Exception e) {
            throw new ArchiveStateException(e.toString(), ZipErrorCode.UNKNOWN_FORMAT);
        } catch (RarException e) {
            // Without a password, a junrar error whose message mentions encryption or a password
            // is reported as MISSING_PASSWORD; any other RarException counts as a broken archive.
            if (password == null && isEncryptedHeaders(e)) {
                throw new ArchiveStateException(e.toString(), ZipErrorCode.MISSING_PASSWORD);
            }
            throw new ArchiveStateException(e.toString(), ZipErrorCode.BAD_ARCHIVE);
        } catch (IOException e) {
            // Failing to read the file at all is EOPEN.
            throw new ArchiveStateException(e.toString(), ZipErrorCode.EOPEN);
        }
    }

    private static boolean isEncryptedHeaders(RarException e) {
        // A null message becomes "null", which matches neither word.
        String message = String.valueOf(e.getMessage()).toLowerCase();
        return message.contains("encrypt") || message.contains("password");
    }

    private static String entryName(FileHeader header) {
        // Backslashes become '/' before sanitizing, so entry paths split the same way here as in
        // the tree builder and getFirstPathSegment.
        return FileUtils.sanitizeName(header.getFileName().replace('\\', '/'));
    }

    private static Long toTime(Date date) {
        // Entries without a date keep null, not 0.
        return date == null ? null : Long.valueOf(date.getTime());
    }

    private static void close(Archive archive) {
        try {
            archive.close();
        } catch (IOException e) {
            // nothing was written through it
        }
    }
}
