/*
 * Drives one 7-Zip-JBinding pass over an opened archive, either extracting chosen items into an
 * output folder or filling a SelectionState listing. One object serves as the extract, open,
 * volume and password callback at once. Volumes are opened on demand and cached by path. Each
 * extracted file goes to a TempFileOutStream that is finished when the library reports that item's
 * result, and folder times are held back until finish applies them. Per-item errors are kept as
 * the first message for finish to raise, and wrapException turns library failures into
 * ArchiveException or MultiException with the first missing volume attached.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.IArchiveOpenVolumeCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveExtractor2 implements IArchiveExtractCallback,
        IArchiveOpenCallback, IArchiveOpenVolumeCallback,
        ICryptoGetTextPassword {
    private static final Logger logger = LoggerFactory
            .getLogger(ArchiveExtractor2.class);
    /**
     * Compressed-tar extensions, compared lower-cased by getDefaultPath, so an unnamed item inside
     * a .TGZ file also gets .tar appended.
     */
    private static final ImmutableSet<String> tarExtensions //
    = ImmutableSet.<String> builder() //
            .add(new String[] { ".tbz2", ".tbz", ".tgz", ".tpz", ".taz" }).build();

    /**
     * Set by extractArchive; every item property lookup below reads from it.
     */
    private IInArchive archive;
    /**
     * Path last served by openStream; returned as the NAME property while opening and used by
     * getDefaultPath.
     */
    private String currentPath;
    /**
     * Stays null when the whole archive is extracted; otherwise it is the selection folder with a
     * trailing slash, which getStream strips from item paths.
     */
    private String pathPrefix;
    /**
     * Byte total reported while opening; zero until reported, which disables that progress.
     */
    private long totalBytes;
    /**
     * Work total for the extraction phase; zero disables that progress.
     */
    private long totalWork;

    // gets set to true when a password is requested when extracting from the
    // archive
    private boolean passwordRequested;

    /**
     * Relative path of the item being handled, used in the error message.
     */
    private String currentRelativePath;
    /**
     * At most one file stream is open at a time; getStream checks this, and it is cleared when the
     * item's result arrives.
     */
    private TempFileOutStream currentOutStream;
    /**
     * Only the first failed item's message is kept.
     */
    private String errorMessage;

    // first volume that could not be found, reported along with later errors
    private ExecutionException openException;
    // reverse path order, so nested folders come before their parents
    private final TreeMap<File, Date> directoryTimes = new TreeMap<>(
            new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareReverse((File) o, (File) o1);
                }

                public int compareReverse(File key, File key1) {
                    // Swapped arguments give descending path order, e.g. a/b compares greater than
                    // a, so a/b is visited first.
                    return key1.compareTo(key);
                }
            });

    /**
     * Opens each volume path once as a read-only RandomAccessFile and returns the same stream on
     * later requests. A missing file makes get throw ExecutionException wrapping
     * FileNotFoundException. No size limit is set, so every opened volume stays open until
     * closeStreams.
     */
    private final LoadingCache<String, RandomAccessInStream> streamCache = CacheBuilder
            .newBuilder().build(
                    new CacheLoader<String, RandomAccessInStream>() {
                        @Override
                        public RandomAccessInStream load(String key)
                                throws FileNotFoundException {
                            File file = new File(key);
                            return new RandomAccessInStream(
                                    new RandomAccessFile(file, "r"), file
                                            .length());
                        }
                    });

    private final TaskHost display;
    private final String password;
    private final File outputFolder;
    private final SelectionState listingResult;
    private final List<String> resultList;

    /**
     * outputFolder selects extraction and listingResult selects listing; with both null
     * extractArchive throws. resultList may be null.
     */
    public ArchiveExtractor2(TaskHost display, String password,
            File extractionOutputFolder, SelectionState listingResult,
            List<String> resultList) {
        this.display = display;
        this.password = password;
        this.outputFolder = extractionOutputFolder;
        this.listingResult = listingResult;
        this.resultList = resultList;
    }

    /**
     * Extraction wins when both targets are set. archive.extract calls back into this object's
     * getStream, setOperationResult and progress methods for the chosen indices.
     */
    public void extractArchive(IInArchive archive, String path,
            List<String> nameList) throws SevenZipException {
        this.archive = archive;
        if (outputFolder != null) {
            int[] indices = getItemIndices(path, nameList);
            archive.extract(indices, false, this);
        } else if (listingResult != null) {
            buildListing();
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * An empty nameList selects every item. Otherwise an item is kept when its path lies under
     * path and the first segment after that prefix is a listed name, e.g. with path docs and name
     * a, docs/a and docs/a/x.txt are kept but docs/b/a is not.
     */
    private int[] getItemIndices(String path, List<String> nameList)
            throws SevenZipException {
        int[] indices;
        if (nameList.isEmpty()) {
            indices = new int[archive.getNumberOfItems()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
        } else {
            pathPrefix = FileUtils.withTrailingSlash(path);
            Set<String> nameSet = new HashSet<>(nameList);
            List<Integer> result = Lists
                    .newArrayListWithCapacity(nameList.size());
            for (int i = 0, numberOfItems = archive.getNumberOfItems(); i < numberOfItems; i++) {
                String path2 = getItemPath(i);
                if (path2.startsWith(pathPrefix)
                        && nameSet.contains(FileUtils
                                .getFirstPathSegment(path2
                                        .substring(pathPrefix.length())))) {
                    result.add(i);
                }
            }
            indices = Ints.toArray(result);
        }
        return indices;
    }

    /**
     * The archive comment becomes the listing name, and selected turns true once any item reports
     * as encrypted. Folders are added with a null size.
     */
    private void buildListing() throws SevenZipException {
        ArchiveTreeBuilder builder = new ArchiveTreeBuilder(listingResult.root);
        int numberOfItems = archive.getNumberOfItems();
        listingResult.name = (String) archive
                .getArchiveProperty(PropID.COMMENT);
        for (int i = 0; i < numberOfItems; i++) {
            listingResult.selected |= (Boolean) archive.getProperty(i,
                    PropID.ENCRYPTED);
            String path = getItemPath(i);
            Date lastWriteTime = getLastWriteTime(i);
            Long lastModified = lastWriteTime == null ? null : lastWriteTime
                    .getTime();
            if (isFolder(i)) {
                builder.addEntry(true, path, lastModified, null);
            } else {
                builder.addEntry(false, path, lastModified, getSize(i));
            }
        }
    }

    /**
     * Records that a password was asked for, which changes how setOperationResult and
     * wrapException treat later failures. With no password the ArchiveException thrown here is
     * returned unchanged by wrapException.
     */
    @Override
    public String cryptoGetTextPassword() throws SevenZipException {
        passwordRequested = true;
        if (password == null) {
            throw new ArchiveException("No password");
        }
        return password;
    }

    /**
     * Only NAME is answered, with the path of the volume currently open.
     */
    @Override
    public Object getProperty(PropID propID) throws SevenZipException {
        return propID == PropID.NAME ? currentPath : null;
    }

    /**
     * A missing volume yields a null stream instead of an error; the first such failure is kept so
     * later MultiExceptions can carry it. Any other load failure becomes SevenZipException.
     */
    @Override
    public IInStream getStream(String path) throws SevenZipException {
        IInStream stream;
        try {
            stream = openStream(path);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof FileNotFoundException) {
                if (openException == null) {
                    openException = e;
                }
                stream = null;
            } else {
                throw new SevenZipException(e);
            }
        }
        return stream;
    }

    /**
     * The cached instance is shared by every request for the same path, so it is rewound before
     * being handed out again.
     */
    public IInStream openStream(String path) throws ExecutionException,
            SevenZipException {
        RandomAccessInStream rafInStream = streamCache.get(path);
        rafInStream.seek(0, 0);
        this.currentPath = path;
        return rafInStream;
    }

    /**
     * Test and skip modes get null, so nothing is written. In EXTRACT mode folders are created
     * here and return no stream, while files get a TempFileOutStream that setOperationResult later
     * finishes.
     */
    @Override
    public ISequentialOutStream getStream(int index, ExtractAskMode extractAskMode)
            throws SevenZipException {
        TempFileOutStream outStream;
        if (extractAskMode != ExtractAskMode.EXTRACT) {
            outStream = null;
        } else {
            Preconditions.checkState(currentOutStream == null);
            String path = getItemPath(index);
            if (pathPrefix == null) {
                currentRelativePath = path;
            } else {
                // Paths become relative to the output folder: with prefix docs/, docs/a/x.txt is
                // written as a/x.txt.
                Preconditions.checkState(path.startsWith(pathPrefix));
                currentRelativePath = path.substring(pathPrefix.length());
            }

            final File file = new File(outputFolder, currentRelativePath);
            final Date lastModified = getLastWriteTime(index);
            try {
                if (isFolder(index)) {
                    // The returned folder, not file, is what gets its time restored later.
                    File folder = FolderCreator.createUniqueFolder(file,
                            IdentityNameTransformer.INSTANCE);
                    if (lastModified != null) {
                        directoryTimes.put(folder, lastModified);
                    }
                    outStream = null;
                } else {
                    outStream = new TempFileOutStream(file, lastModified,
                            display, resultList);
                    currentOutStream = outStream;
                }
            } catch (IOException e) {
                throw new SevenZipException(e);
            }
        }
        return outStream;
    }

    private boolean isFolder(int index) throws SevenZipException {
        return (Boolean) archive.getProperty(index, PropID.IS_FOLDER);
    }

    /**
     * Items with no PATH property are named from the volume name via getDefaultPath. The sanitized
     * form is used both for selection and for output paths.
     */
    private String getItemPath(int index) throws SevenZipException {
        String result = (String) archive.getProperty(index, PropID.PATH);
        if (result == null) {
            result = getDefaultPath();
        }
        return FileUtils.sanitizeName(result);
    }

    private Date getLastWriteTime(int index) throws SevenZipException {
        return (Date) archive.getProperty(index, PropID.LAST_MODIFICATION_TIME);
    }

    private Long getSize(int index) throws SevenZipException {
        return (Long) archive.getProperty(index, PropID.SIZE);
    }

    // e.g. foo.tar.gz -> foo.tar
    private String getDefaultPath() {
        String name = FileUtils.getFileName(currentPath);
        String extension = FileUtils.getDotExtension(name);
        String result = FileUtils.stripExtension(name);
        if (tarExtensions.contains(extension.toLowerCase())) {
            result += ".tar";
        }
        return result;
    }

    /**
     * Nothing to prepare: the output stream was already set up in getStream.
     */
    @Override
    public void prepareOperation(ExtractAskMode extractAskMode)
            throws SevenZipException {
    }

    /**
     * A good result commits the current file and any other drops it; after a plain failure the
     * library goes on to the next item.
     */
    @Override
    public void setOperationResult(ExtractOperationResult result)
            throws SevenZipException {
        if (result == ExtractOperationResult.OK) {
            closeCurrentStream(false);
        } else {
            closeCurrentStream(true);
            if (errorMessage == null) {
                errorMessage = result + ": " + currentRelativePath;
            }
            // After a password was requested, a data, CRC or wrong-password error (the last is
            // how 7-Zip-JBinding 16.02 reports a bad AES key) aborts at once with
            // ArchiveException, the same type raised when no password is given.
            if (passwordRequested
                    && (result == ExtractOperationResult.DATAERROR || result == ExtractOperationResult.CRCERROR
                    || result == ExtractOperationResult.WRONG_PASSWORD)) {
                throw new ArchiveException(errorMessage);
            }
        }
    }

    @Override
    public void setTotal(Long files, Long bytes) throws SevenZipException {
        if (bytes != null) {
            totalBytes = bytes;
        }
    }

    /**
     * Opening progress. When extracting, opening fills 0..4 percent and the extraction phase
     * continues from 4; a listing has no extraction phase, so opening spans 0..98. E.g. 50 of 200
     * bytes while extracting gives 50*4/200 = 1.
     */
    @Override
    public void setCompleted(Long files, Long bytes) throws SevenZipException {
        if (bytes != null && totalBytes != 0) {
            display.setProgress((int) (bytes * (outputFolder != null ? 4 : 98)
                    / totalBytes));
        }
    }

    @Override
    public void setTotal(long total) throws SevenZipException {
        this.totalWork = total;
    }

    @Override
    public void setCompleted(long complete) throws SevenZipException {
        if (totalWork != 0) {
            // Extraction progress from 4 to 98 percent, e.g. 30 of 60 units gives 94*30/60+4 = 51.
            display.setProgress((int) (94 * complete / totalWork) + 4);
        }
    }

    /**
     * An ArchiveException raised inside a callback is returned as is. The no-codec message becomes
     * ArchiveException once a password was asked for; otherwise ArchiveSignature.explainFailure
     * runs first, and with no cause the message gets a DATAERROR prefix. Anything else becomes a
     * MultiException naming the file.
     */
    public RuntimeException wrapException(SevenZipException e, File file) {
        RuntimeException cause;
        if (e.getCause() instanceof ArchiveException) {
            cause = (ArchiveException) e.getCause();
        } else {
            String message = e.getMessage();
            if (Objects
                    .equal(message,
                            "Archive file can't be opened with any of the registered codecs")) {
                if (passwordRequested) {
                    return new ArchiveException(message, e);
                } else {
                    ArchiveSignature.explainFailure(e, file);
                    if (e.getCause() == null) {
                        message = "DATAERROR: " + message;
                    }
                }
            }

            MultiException jobException = new MultiException(message + ": "
                    + file.getName(), e);
            attachOpenException(jobException);
            cause = jobException;
        }
        return cause;
    }

    private void attachOpenException(MultiException jobException) {
        if (openException != null) {
            jobException.getSuppressedErrors().add(openException);
        }
    }

    /**
     * Must run after every extract, with hasErrors true when opening or extraction failed. The
     * current file is committed or dropped first, and input streams are closed even if that
     * throws. Folder times and the first per-item error are handled only on an otherwise clean
     * run, so a failed run keeps its own exception.
     */
    public void finish(boolean hasErrors) {
        try {
            closeCurrentStream(hasErrors);
        } catch (Exception e) {
            // Marks the run failed so closeStreams logs its own close errors instead of replacing
            // this exception.
            hasErrors = true;
            throw new RuntimeException(e);
        } finally {
            closeStreams(hasErrors);
        }
        if (!hasErrors) {
            restoreTimestamps();
            if (errorMessage != null) {
                MultiException jobException = new MultiException(errorMessage);
                attachOpenException(jobException);
                throw jobException;
            }
        }
    }

    private void closeCurrentStream(boolean hasErrors) throws SevenZipException {
        if (currentOutStream != null) {
            currentOutStream.finish(hasErrors);
            currentOutStream = null;
        }
    }

    /**
     * Every cached stream is closed even when one fails; the first IOException is rethrown only
     * when nothing else failed, otherwise it is just logged.
     */
    private void closeStreams(boolean hasErrors) {
        IOException exception = null;
        for (RandomAccessInStream rafInStream : streamCache.asMap().values()) {
            try {
                rafInStream.close();
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
                if (exception == null) {
                    exception = e;
                }
            }
        }
        if (!hasErrors && exception != null) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Runs only after all files are written, in descending path order, so a folder's children are
     * handled before the folder itself.
     */
    private void restoreTimestamps() {
        for (Map.Entry<File, Date> entry : directoryTimes.entrySet()) {
            FileUtils.setModifiedDate(entry.getKey(), entry.getValue());
        }
    }
}
