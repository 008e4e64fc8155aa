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

/**
 * Lists or extracts a ZIP through the asf model, trying each password candidate from
 * FilenameEncoder on encrypted entries.
 */
public class ZipExtractor {
    static {
        // Registered once when the class loads, so every RandomAccessFile made through asm, by
        // file or by name, is a NativeRandomAccessFile.
        asm.a(new asm() {
            @Override
            public RandomAccessFile a(File file, String mode)
                    throws FileNotFoundException {
                return new NativeRandomAccessFile(file, mode);
            }

            @Override
            public RandomAccessFile a(String name, String mode)
                    throws FileNotFoundException {
                return new NativeRandomAccessFile(name, mode);
            }
        });
    }

    private final TaskHost display;
    private final FilenameEncoder password;

    private long totalSize;
    private long bytesWritten;

    public ZipExtractor(TaskHost display, String password) {
        this.display = display;
        this.password = password == null ? null : new FilenameEncoder(
                password.toCharArray());
    }

    public void extract(File volume, File destinationFile,
            SelectionState listingResult, String path, List<String> nameList,
            List<String> resultList) {
        try {
            extractEntries(volume, destinationFile, listingResult, path,
                    nameList, resultList);
        } catch (arl e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void extractEntries(File volume, File destinationFile,
            SelectionState listingResult, String path, List<String> nameList,
            List<String> resultList) throws arl, IOException {
        asf zipModel = readZipModel(volume);
        List<asa> fileHeaders = getFileHeaders(zipModel);
        // Listing runs with no destination folder, and extraction needs one. selected becomes true
        // if any entry is encrypted.
        if (listingResult != null) {
            listingResult.name = getComment(zipModel);
            aau.a(destinationFile == null);
            ArchiveTreeBuilder builder = new ArchiveTreeBuilder(
                    listingResult.root);
            for (asa fileHeader : fileHeaders) {
                listingResult.selected |= fileHeader.q();
                if (fileHeader.p()) {
                    builder.addEntry(true, getEntryName(fileHeader),
                            getLastModified(fileHeader), null);
                } else {
                    builder.addEntry(false, getEntryName(fileHeader),
                            getLastModified(fileHeader),
                            fileHeader.i());
                }
            }
        } else {
            aau.a(destinationFile != null);
            String namePrefix = FileUtils.withTrailingSlash(path);
            List<asa> headers;
            if (nameList.isEmpty()) {
                headers = fileHeaders;
            } else {
                headers = filterHeaders(fileHeaders, namePrefix, new HashSet<>(
                        nameList));
            }
            for (asa fileHeader : headers) {
                // Negative sizes count as zero, so an unknown size cannot shrink the progress
                // total.
                totalSize += Math.max(fileHeader.i(), 0L);
                // Checked for all selected entries before anything is written, so a missing
                // password fails with no partial output.
                if (fileHeader.q() && password == null) {
                    throw new ArchiveException("No password");
                }
            }
            for (asa fileHeader : headers) {
                String fileName = getEntryName(fileHeader);
                if (!nameList.isEmpty()) {
                    aau.b(fileName.startsWith(namePrefix));
                    fileName = fileName.substring(namePrefix.length());
                }
                File file = new File(destinationFile, fileName);
                extractWithRetry(zipModel, fileHeader, file, resultList);
            }
        }
    }

    private static String getEntryName(asa fileHeader) {
        return FileUtils.sanitizeName(fileHeader.o());
    }

    /**
     * Each ArchiveException moves to the next password candidate and retries the whole entry. When
     * the candidates run out, the last exception is thrown.
     */
    private void extractWithRetry(asf zipModel, asa fileHeader,
            File file, List<String> resultList) throws IOException,
            arl {
        while (true) {
            if (fileHeader.q()) {
                fileHeader.d(password.getOutput());
            }
            try {
                extractEntry(zipModel, fileHeader, file, resultList);
                break;
            } catch (ArchiveException e) {
                if (!password.advance()) {
                    throw e;
                }
            }
        }
    }

    private void extractEntry(asf zipModel, asa fileHeader,
            File file, List<String> resultList) throws IOException,
            arl, ArchiveException {
        // Every failure is first checked for a wrong-password message so the retry loop sees it as
        // an ArchiveException. Other failures are rethrown unchanged.
        try {
            writeEntry(zipModel, fileHeader, file, resultList);
        } catch (IOException e) {
            checkWrongPassword(e, fileHeader);
            throw e;
        } catch (arl e) {
            checkWrongPassword(e, fileHeader);
            throw e;
        } catch (RuntimeException e) {
            checkWrongPassword(e, fileHeader);
            throw e;
        }
    }

    private void writeEntry(asf zipModel, asa fileHeader,
            File file, List<String> resultList) throws IOException,
            arl {
        if (fileHeader.p()) {
            FolderCreator.createUniqueFolder(file,
                    IdentityNameTransformer.INSTANCE);
        } else {
            PartialFileWriter outputFile = new PartialFileWriter(file,
                    IdentityNameTransformer.INSTANCE);
            try {
                FileOutputStream outputStream = new FileOutputStream(
                        outputFile.getPartFile());
                try {
                    aeo.a(inputStreamOf(new asi(zipModel,
                            fileHeader)), createSink(outputStream));
                } finally {
                    outputStream.close();
                }
                // Checked after the stream is closed so the length is final. On a mismatch the
                // commit is skipped and the writer is closed in finally.
                if (fileHeader.i() != outputFile
                        .getPartFile().length()) {
                    throw new IOException("Inconsistent file size, declared "
                            + fileHeader.i() + ", but actual "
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

    private List<asa> filterHeaders(List<asa> fileHeaders,
            String namePrefix, Set<String> nameSet) {
        // Same selection rule as ArchiveExtractor2.getItemIndices: prefix match plus first segment
        // in nameSet.
        acn.a<asa> builder = acn.g();
        for (asa fileHeader : fileHeaders) {
            String path = getEntryName(fileHeader);
            if (path.startsWith(namePrefix)
                    && nameSet.contains(FileUtils.getFirstPathSegment(path
                            .substring(namePrefix.length())))) {
                builder.a(fileHeader);
            }
        }
        return builder.a();
    }

    private ael<Void> createSink(final OutputStream outputStream) {
        return new ael() {

            @Override
            public Object a() {
                return emptyResult();
            }

            @Override
            public boolean a(byte[] buf, int off, int len)
                    throws IOException {
                outputStream.write(buf, off, len);
                bytesWritten += len;
                if (totalSize > 0) {
                    // Progress runs from 1 to 99: 50 of 200 bytes gives 50 * 98 / 200 + 1 = 25.
                    display.setProgress((int) (bytesWritten * 98 / totalSize) + 1);
                }
                return true;
            }

            public Void emptyResult() {
                return null;
            }
        };
    }

    private asf readZipModel(File volume) throws arl,
            IOException {
        asf zipModel;
        RandomAccessFile raf = new NativeRandomAccessFile(volume, "r");
        asf result;
        try {
            final CharsetDecoder utf8Decoder = aao.c.newDecoder();
            // Names are decoded in order: from a matching Unicode path extra field, then by strict
            // decoding, then with the fallback charset when the bytes are malformed.
            aqx headerReader = new aqx(raf) {
                @Override
                protected String b(asa fileHeader,
                        byte[] fileNameBuf) throws UnsupportedEncodingException {
                    String s = decodeExtraFileName(fileHeader, fileNameBuf);
                    if (s == null) {
                        try {
                            // A decoder from newDecoder reports malformed input instead of
                            // replacing it, which is what makes the fallback reachable.
                            s = utf8Decoder.decode(
                                    ByteBuffer.wrap(fileNameBuf)).toString();
                        } catch (CharacterCodingException e) {
                            s = new String(fileNameBuf,
                                    aao.b.name());
                        }
                    }
                    return s;
                }
            };
            result = headerReader.a(aao.c.name());
            zipModel = result;
            zipModel.a(volume.getPath());
        } finally {
            raf.close();
        }
        return zipModel;
    }

    // Unicode path extra field: version byte, CRC32 of the raw name, UTF-8 name
    private static String decodeExtraFileName(asa fileHeader,
            byte[] fileNameBuf) {
        String s = null;
        ArrayList extraDataRecords = fileHeader.v();
        if (extraDataRecords != null) {
            for (Object o : extraDataRecords) {
                arz record = (arz) o;
                if (record.a() == 0x7075) {
                    byte[] data = record.c();
                    // At least one name byte must follow the five-byte header. The name is used
                    // only for version 1 with a CRC matching the raw name, so a field left stale
                    // by a later rename is ignored.
                    if (data.length > 5 && data[0] == 1) {
                        long crc = asn.d(data, 1);
                        if (crc == crc32Of(fileNameBuf)) {
                            try {
                                return new String(data, 5,
                                        data.length - 5,
                                        aao.c.name());
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        }
        // null tells the caller to decode the raw bytes itself.
        return s;
    }

    private static long crc32Of(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        return crc32.getValue();
    }

    private static List<asa> getFileHeaders(asf zipModel) {
        return aau.a(
                aau.a(zipModel.b(),
                        "No central directory").a(),
                "No file headers");
    }

    private static String getComment(asf zipModel) {
        ary endCentralDirRecord = aau.a(
                zipModel.c(), "No end of directory");
        byte[] bytes = endCentralDirRecord.i();
        // Decoded with the platform default charset.
        return bytes == null ? null : new String(bytes);
    }

    private static aex<InputStream> inputStreamOf(
            final asi unzipEngine) {
        return new aex() {
            @Override
            public Object b() throws IOException {
                return openStream();
            }

            public InputStream openStream() throws IOException {
                try {
                    return unzipEngine.a();
                } catch (arl e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    private static Long getLastModified(asa fileHeader) {
        // A DOS time of zero or below means no time is recorded and yields null.
        int dosLastModFileTime = fileHeader.f();
        return dosLastModFileTime > 0 ? Long.valueOf(aso
                .a(dosLastModFileTime)) : null;
    }

    private static void checkWrongPassword(Exception e, asa fileHeader)
            throws ArchiveException {
        // Applies only to encrypted entries, and both spellings are matched. The result is an
        // ArchiveException so extractWithRetry tries the next password.
        if (fileHeader.q()) {
            String message = aaz.a(e.getMessage());
            if (message.contains("Wrong Password")
                    || message.contains("Wrong password")) {
                throw new ArchiveException(e.getMessage(), e);
            }
        }
    }
}
