/*
 * Opens a ZIP with zip4j and either fills a SelectionState listing or extracts chosen entries
 * under a destination folder. readZipModel reads the headers once and redecodes every entry name.
 * Extraction first sums sizes and rejects encrypted entries when no password was given, then
 * writes each entry to a part file, checks its length and commits it. A wrong-password failure
 * retries that entry with the next candidate, rolling shared progress back to where the entry
 * began.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteSource;

import net.lingala.zip4j.core.HeaderReader;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.EndCentralDirRecord;
import net.lingala.zip4j.model.ExtraDataRecord;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.unzip.UnzipEngine;
import net.lingala.zip4j.util.Raw;
import net.lingala.zip4j.util.Zip4jUtil;

/**
 * Lists or extracts a ZIP through the zip4j ZipModel, trying each password candidate from
 * FilenameEncoder on encrypted entries.
 */
public class ZipExtractor {
    // zip4j 1.3.3 has no RandomAccessFile factory hook, so only the headers are read through a
    // NativeRandomAccessFile (readZipModel); UnzipEngine opens its own files.

    private final TaskHost display;
    /**
     * Null when no password was given; getOutput supplies the current candidate bytes and advance
     * moves to the next one.
     */
    private final FilenameEncoder password;

    /**
     * Sum of uncompressed sizes of the entries being extracted, with negative sizes counted as
     * zero.
     */
    private long totalSize;
    /**
     * Bytes written across all entries so far; the sink adds to it and a retry rolls it back.
     */
    private long bytesWritten;

    public ZipExtractor(TaskHost display, String password) {
        this.display = display;
        this.password = password == null ? null : new FilenameEncoder(
                password.toCharArray());
    }

    /**
     * Checked zip4j and IO failures are rethrown inside RuntimeException; ArchiveException passes
     * through unchanged.
     */
    public void extract(File volume, File destinationFile,
            SelectionState listingResult, String path, List<String> nameList,
            List<String> resultList) {
        try {
            extractEntries(volume, destinationFile, listingResult, path,
                    nameList, resultList);
        } catch (ZipException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void extractEntries(File volume, File destinationFile,
            SelectionState listingResult, String path, List<String> nameList,
            List<String> resultList) throws ZipException, IOException {
        ZipModel zipModel = readZipModel(volume);
        List<FileHeader> fileHeaders = getFileHeaders(zipModel);
        if (listingResult != null) {
            listingResult.name = getComment(zipModel);
            Preconditions.checkArgument(destinationFile == null);
            ArchiveTreeBuilder builder = new ArchiveTreeBuilder(
                    listingResult.root);
            for (FileHeader fileHeader : fileHeaders) {
                listingResult.selected |= fileHeader.isEncrypted();
                if (fileHeader.isDirectory()) {
                    builder.addEntry(true, getEntryName(fileHeader),
                            getLastModified(fileHeader), null);
                } else {
                    builder.addEntry(false, getEntryName(fileHeader),
                            getLastModified(fileHeader),
                            fileHeader.getUncompressedSize());
                }
            }
        } else {
            Preconditions.checkArgument(destinationFile != null);
            String namePrefix = FileUtils.withTrailingSlash(path);
            List<FileHeader> headers;
            if (nameList.isEmpty()) {
                headers = fileHeaders;
            } else {
                headers = filterHeaders(fileHeaders, namePrefix, new HashSet<>(
                        nameList));
            }
            // Every header is checked before anything is written, so a missing password fails
            // without partial output.
            for (FileHeader fileHeader : headers) {
                totalSize += Math.max(fileHeader.getUncompressedSize(), 0L);
                if (fileHeader.isEncrypted() && password == null) {
                    throw new ArchiveException("No password");
                }
            }
            for (FileHeader fileHeader : headers) {
                String fileName = getEntryName(fileHeader);
                // With a name filter, entries are placed relative to path: path docs turns
                // docs/a/x.txt into a/x.txt under the destination. Without one the full entry name
                // is kept.
                if (!nameList.isEmpty()) {
                    Preconditions.checkState(fileName.startsWith(namePrefix));
                    fileName = fileName.substring(namePrefix.length());
                }
                File file = new File(destinationFile, fileName);
                extractWithRetry(zipModel, fileHeader, file, resultList);
            }
        }
    }

    private static String getEntryName(FileHeader fileHeader) {
        return FileUtils.sanitizeName(fileHeader.getFileName());
    }

    /**
     * Each try sets the current candidate as the entry's password, read byte for byte as
     * ISO-8859-1 chars. On ArchiveException progress returns to where this entry started and the
     * next candidate is tried; when advance reports none left, the last error is rethrown. Any
     * other failure ends the loop at once.
     */
    private void extractWithRetry(ZipModel zipModel, FileHeader fileHeader,
            File file, List<String> resultList) throws IOException,
            ZipException {
        long entryStart = bytesWritten;
        while (true) {
            if (fileHeader.isEncrypted()) {
                fileHeader.setPassword(new String(password.getOutput(), Charsets.ISO_8859_1).toCharArray());
            }
            try {
                extractEntry(zipModel, fileHeader, file, resultList);
                break;
            } catch (ArchiveException e) {
                bytesWritten = entryStart;
                if (!password.advance()) {
                    throw e;
                }
            }
        }
    }

    /**
     * A failure on an encrypted entry whose message mentions a wrong password becomes
     * ArchiveException, which extractWithRetry retries; every other failure propagates unchanged.
     */
    private void extractEntry(ZipModel zipModel, FileHeader fileHeader,
            File file, List<String> resultList) throws IOException,
            ZipException, ArchiveException {
        try {
            writeEntry(zipModel, fileHeader, file, resultList);
        } catch (IOException e) {
            checkWrongPassword(e, fileHeader);
            throw e;
        } catch (ZipException e) {
            checkWrongPassword(e, fileHeader);
            throw e;
        } catch (RuntimeException e) {
            checkWrongPassword(e, fileHeader);
            throw e;
        }
    }

    /**
     * Folders are only created. A file's data goes to the part file and is committed only after
     * the stream is closed and the length matches; the writer is closed in every case.
     */
    private void writeEntry(ZipModel zipModel, FileHeader fileHeader,
            File file, List<String> resultList) throws IOException,
            ZipException {
        if (fileHeader.isDirectory()) {
            FolderCreator.createUniqueFolder(file,
                    IdentityNameTransformer.INSTANCE);
        } else {
            PartialFileWriter outputFile = new PartialFileWriter(file,
                    IdentityNameTransformer.INSTANCE);
            try {
                FileOutputStream outputStream = new FileOutputStream(
                        outputFile.getPartFile());
                try {
                    inputStreamOf(new UnzipEngine(zipModel,
                            fileHeader)).read(createSink(outputStream));
                } finally {
                    outputStream.close();
                }
                // E.g. a declared size of 100 with 96 bytes written throws here, so a short entry
                // is never committed.
                if (fileHeader.getUncompressedSize() != outputFile
                        .getPartFile().length()) {
                    throw new IOException("Inconsistent file size, declared "
                            + fileHeader.getUncompressedSize() + ", but actual "
                            + outputFile.getPartFile().length() + ".");
                }
                outputFile.commit();
                FileUtils.setModifiedTime(outputFile.getFinalFile(),
                        getLastModified(fileHeader));
                if (resultList != null) {
                    resultList.add(outputFile.getFinalFile().getPath());
                }
            } finally {
                outputFile.close();
            }
        }
    }

    /**
     * Same rule as the name filter above: prefix docs/ with name a keeps docs/a and docs/a/x.txt
     * but not docs/ab/x.
     */
    private List<FileHeader> filterHeaders(List<FileHeader> fileHeaders,
            String namePrefix, Set<String> nameSet) {
        ImmutableList.Builder<FileHeader> builder = ImmutableList.builder();
        for (FileHeader fileHeader : fileHeaders) {
            String path = getEntryName(fileHeader);
            if (path.startsWith(namePrefix)
                    && nameSet.contains(FileUtils.getFirstPathSegment(path
                            .substring(namePrefix.length())))) {
                builder.add(fileHeader);
            }
        }
        return builder.build();
    }

    /**
     * Progress maps the bytes to 1..99 percent, e.g. 50 of 200 gives 50*98/200+1 = 25. Returning
     * true asks ByteSource.read for more data.
     */
    private ByteProcessor<Void> createSink(final OutputStream outputStream) {
        return new ByteProcessor() {

            @Override
            public Object getResult() {
                return emptyResult();
            }

            @Override
            public boolean processBytes(byte[] buf, int off, int len)
                    throws IOException {
                outputStream.write(buf, off, len);
                bytesWritten += len;
                if (totalSize > 0) {
                    display.setProgress((int) (bytesWritten * 98 / totalSize) + 1);
                }
                return true;
            }

            public Void emptyResult() {
                return null;
            }
        };
    }

    /**
     * The header file is closed before returning; the path set by setZipFile is what later
     * extraction reads from.
     */
    private ZipModel readZipModel(File volume) throws ZipException,
            IOException {
        ZipModel zipModel;
        RandomAccessFile raf = new NativeRandomAccessFile(volume, "r");
        ZipModel result;
        try {
            final CharsetDecoder utf8Decoder = Charsets.UTF_8.newDecoder();
            class NameDecodingReader extends HeaderReader {
                NameDecodingReader(RandomAccessFile raf) {
                    super(raf);
                }

                /**
                 * Tries a Unicode path record whose CRC matches the raw name, then strict UTF-8,
                 * then ISO-8859-1, which accepts any byte sequence. The UTF-8 decoder throws on
                 * malformed input because a fresh decoder reports errors by default.
                 */
                protected String decodeFileName(FileHeader fileHeader,
                        byte[] fileNameBuf) throws UnsupportedEncodingException {
                    String s = decodeExtraFileName(fileHeader, fileNameBuf);
                    if (s == null) {
                        try {
                            s = utf8Decoder.decode(
                                    ByteBuffer.wrap(fileNameBuf)).toString();
                        } catch (CharacterCodingException e) {
                            s = new String(fileNameBuf,
                                    Charsets.ISO_8859_1.name());
                        }
                    }
                    return s;
                }
            }
            NameDecodingReader headerReader = new NameDecodingReader(raf);
            // zip4j 1.3.3 has no name-decoding hook: ISO-8859-1 keeps every name byte, and the
            // names are decoded again below.
            result = headerReader.readAllHeaders(Charsets.ISO_8859_1.name());
            // A name read as ISO-8859-1 turns back into exactly its original bytes, which are then
            // decoded in the order above.
            for (FileHeader fileHeader : getFileHeaders(result)) {
                fileHeader.setFileName(headerReader.decodeFileName(fileHeader,
                        fileHeader.getFileName().getBytes(Charsets.ISO_8859_1.name())));
            }
            zipModel = result;
            zipModel.setZipFile(volume.getPath());
        } finally {
            raf.close();
        }
        return zipModel;
    }

    // Unicode path extra field: version byte, CRC32 of the raw name, UTF-8 name
    private static String decodeExtraFileName(FileHeader fileHeader,
            byte[] fileNameBuf) {
        String s = null;
        ArrayList extraDataRecords = fileHeader.getExtraDataRecords();
        if (extraDataRecords != null) {
            for (Object o : extraDataRecords) {
                ExtraDataRecord record = (ExtraDataRecord) o;
                if (record.getHeader() == 0x7075) {
                    byte[] data = record.getData();
                    if (data.length > 5 && data[0] == 1) {
                        // Masking gives the unsigned 32-bit value that CRC32.getValue returns,
                        // e.g. a stored CRC read as -1 becomes 4294967295.
                        long crc = Raw.readIntLittleEndian(data, 1) & 0xFFFFFFFFL;
                        if (crc == crc32Of(fileNameBuf)) {
                            try {
                                return new String(data, 5,
                                        data.length - 5,
                                        Charsets.UTF_8.name());
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        }
        return s;
    }

    private static long crc32Of(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        return crc32.getValue();
    }

    /**
     * Fails with a NullPointerException naming what is missing instead of handing back null.
     */
    private static List<FileHeader> getFileHeaders(ZipModel zipModel) {
        return Preconditions.checkNotNull(
                Preconditions.checkNotNull(zipModel.getCentralDirectory(),
                        "No central directory").getFileHeaders(),
                "No file headers");
    }

    /**
     * Comment bytes are decoded with the platform default charset; no comment gives null.
     */
    private static String getComment(ZipModel zipModel) {
        EndCentralDirRecord endCentralDirRecord = Preconditions.checkNotNull(
                zipModel.getEndCentralDirRecord(), "No end of directory");
        byte[] bytes = endCentralDirRecord.getCommentBytes();
        return bytes == null ? null : new String(bytes);
    }

    /**
     * Lets ByteSource.read pull from zip4j's stream in chunks and close it afterwards. A
     * ZipException while opening becomes a RuntimeException whose message includes the cause's, so
     * extractEntry still sees a wrong-password message.
     */
    private static ByteSource inputStreamOf(
            final UnzipEngine unzipEngine) {
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                try {
                    return unzipEngine.getInputStream();
                } catch (ZipException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * A DOS time of zero or less counts as absent and yields null.
     */
    private static Long getLastModified(FileHeader fileHeader) {
        int dosLastModFileTime = fileHeader.getLastModFileTime();
        return dosLastModFileTime > 0 ? Long.valueOf(Zip4jUtil
                .dosToJavaTme(dosLastModFileTime)) : null;
    }

    /**
     * Both capitalizations are matched, and a failure on an unencrypted entry never counts as a
     * wrong password.
     */
    private static void checkWrongPassword(Exception e, FileHeader fileHeader)
            throws ArchiveException {
        if (fileHeader.isEncrypted()) {
            String message = Strings.nullToEmpty(e.getMessage());
            if (message.contains("Wrong Password")
                    || message.contains("Wrong password")) {
                throw new ArchiveException(e.getMessage(), e);
            }
        }
    }
}
