/*
 * Unpacks an archive, possibly spread over several volume files in one folder, either into a tree
 * of FileSystemEntry objects for listing or into files on disk. extract picks the ArchiveWriter:
 * listingBuilder records entries, while nestedFolderBuilder walks down a path inside the archive
 * and then hands over to extractionFolderBuilder, whose fileSink writes each selected file.
 * runExtraction runs ArchiveUnpacker inside a NativeBufferTask and feeds it volumes from
 * volumeSource, whose streams report progress to the TaskHost. The missingVolume field is shared:
 * volumeLocator records the first volume it could not find, and volumeSource reports it when a
 * volume number cannot be resolved.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.io.CountingInputStream;

public class ArchiveExtractor {

    private final TaskHost display;
    /**
     * First candidate volume file that volumeLocator probed and did not find since the last
     * successful match; null again as soon as a volume is found.
     */
    private File missingVolume;

    public ArchiveExtractor(TaskHost display) {
        this.display = display;
    }

    /**
     * Listing mode (listingResult not null) requires a null destination and fills
     * listingResult.root's children. Extraction mode requires a destination and writes only
     * entries under path whose names are in nameList, or all of them when nameList is empty;
     * resultList, if not null, receives the path of each written file.
     */
    public void extract(File archive, String password, File destinationPath, SelectionState listingResult, String path,
                        List<String> nameList, List<String> resultList) throws IOException {
        if (listingResult != null) {
            Preconditions.checkArgument(destinationPath == null);
            runExtraction(archive, password, listingBuilder(listingResult.root.getChildren()), listingResult);
        } else {
            Preconditions.checkArgument(destinationPath != null);
            // Empty segments are dropped, so "/docs/img/" and "docs/img" both give [docs, img],
            // and an empty path gives an empty list, which extracts from the archive root.
            final List<String> parentList = Lists.newArrayList(Splitter.on('/').omitEmptyStrings().split(path));
            runExtraction(archive, password,
                    nestedFolderBuilder(destinationPath, parentList, Sets.newHashSet(nameList), resultList), null);
        }
    }

    /**
     * Every name used for matching and for output files goes through FileUtils.sanitizeName, so
     * path segments and nameList are compared against the sanitized form.
     */
    private static String entryName(ArchiveEntry entry) {
        return FileUtils.sanitizeName(entry.getName());
    }

    /**
     * Rejects names that resolve outside folder after canonicalisation, such as "../x". The
     * separator is appended to the base so that a folder /out/dir does not accept /out/dir2/x,
     * whose path merely starts with the same characters.
     */
    private static File childFile(File folder, String name) throws IOException {
        File child = new File(folder, name);
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!child.getCanonicalPath().startsWith(base)) {
            throw new IOException("Entry is outside of the target folder: " + name);
        }
        return child;
    }

    private void runExtraction(final File archive, final String password, final ArchiveWriter folderBuilder,
                               final SelectionState listingResult) {
        // Any failure goes first to explainFailure, which may throw a clearer exception when the
        // file is not an archive; otherwise the original is rethrown, wrapped in a
        // RuntimeException if it is checked.
        try {
            new NativeBufferTask() {
                @Override
                protected void process() throws IOException {
                    File parentFolder = archive.getParentFile();
                    // Volumes are searched for next to the archive, starting from the archive's
                    // own name.
                    NameTable volumeFinder = new VolumeFactory().createFinder(volumeLocator(parentFolder, archive.getName()));
                    new ArchiveUnpacker().unpack(volumeSource(folderBuilder, parentFolder, volumeFinder, password, listingResult));
                }
            }.execute();
        } catch (Exception e) {
            ArchiveSignature.explainFailure(e, archive);
            throw Throwables.propagate(e);
        }
    }

    /**
     * Each folder level gets its own TreeMap, so children stay sorted by name, and an entry whose
     * name repeats in the same folder replaces the earlier one. Files carry their uncompressed
     * size and no children map; folders carry a children map and no size.
     */
    private static ArchiveWriter listingBuilder(final Map<String, FileSystemEntry> result) {
        return new ArchiveWriter() {
            @Override
            public EntryWriter openEntry(ArchiveEntry entry, Long uncompressedSize) throws IOException {
                String name = entryName(entry);
                result.put(name, new FileSystemEntry(name, entry.getLastModified(), uncompressedSize, null));
                // No EntryWriter is returned, since listing only records the entry.
                return null;
            }

            @Override
            public ArchiveWriter withEntry(ArchiveEntry entry) throws IOException {
                Map<String, FileSystemEntry> children = Maps.newTreeMap();
                String name = entryName(entry);
                result.put(name, new FileSystemEntry(name, entry.getLastModified(), null, children));
                return listingBuilder(children);
            }

            @Override
            public void finish() throws IOException {
            }
        };
    }

    /**
     * Each level consumes the first remaining path segment: only a folder entry with that name
     * gets a builder for the rest of the path, and every other entry gets null. When no segments
     * remain, extraction starts in outputFolder with the name filter applied.
     */
    private ArchiveWriter nestedFolderBuilder(final File outputFolder, final List<String> parentList, final Set<String> nameSet, final List<String> resultList) {
        final ArchiveWriter builder;
        if (parentList.isEmpty()) {
            builder = extractionFolderBuilder(outputFolder, null, nameSet, resultList);
        } else {
            final String firstName = parentList.get(0);
            builder = new ArchiveWriter() {
                @Override
                public EntryWriter openEntry(ArchiveEntry entry, Long
                        uncompressedSize) throws IOException {
                    return null;
                }

                @Override
                public ArchiveWriter withEntry(ArchiveEntry entry) throws IOException {
                    // Example: with [docs, img], a folder docs yields a builder for [img], and
                    // inside it a folder img yields the extraction builder.
                    return (firstName.equals(entryName(entry)) ? nestedFolderBuilder(outputFolder, parentList.subList(
                            1, parentList.size()), nameSet, resultList) : null);
                }

                @Override
                public void finish() throws IOException {
                }
            };
        }

        return builder;
    }

    /**
     * lastModifiedTime is null for the destination folder itself, so finish leaves its time alone;
     * subfolders built in withEntry carry their entry's time, which finish applies.
     */
    private ArchiveWriter extractionFolderBuilder(final File outputFolder, final Long lastModifiedTime, final Set<String> nameSet, final List<String> resultList) {
        return new ArchiveWriter() {
            @Override
            public EntryWriter openEntry(ArchiveEntry entry, Long uncompressedSize) throws IOException {
                return ((nameSet.isEmpty() || nameSet.contains(entryName(entry))) ? fileSink(
                        FolderCreator.createUniqueFolder(outputFolder, IdentityNameTransformer.INSTANCE), entry, resultList)
                        : null);
            }

            @Override
            public ArchiveWriter withEntry(ArchiveEntry entry) throws IOException {
                final ArchiveWriter builder;
                // A selected folder is extracted whole: its builder gets an empty name set, which
                // accepts every entry below it.
                if (nameSet.isEmpty() || nameSet.contains(entryName(entry))) {
                    File subfolder = FolderCreator.createUniqueFolder(childFile(outputFolder, entryName(entry)),
                            IdentityNameTransformer.INSTANCE);
                    builder = extractionFolderBuilder(subfolder, entry.getLastModified(), Collections.<String>emptySet(), resultList);
                } else {
                    builder = null;
                }

                return builder;
            }

            @Override
            public void finish() throws IOException {
                if (lastModifiedTime != null) {
                    FileUtils.setModifiedTime(outputFolder, lastModifiedTime);
                }
            }
        };
    }

    /**
     * Content goes to the part file of a PartialFileWriter and is committed only after the stream
     * closes without error; an exception skips commit while close still runs. Only after that are
     * the modified time set and the final path recorded.
     */
    private EntryWriter fileSink(final File parentFolder, final ArchiveEntry entry, final List<String> resultList) {
        return new EntryWriter() {
            @Override
            public void write(EntryContent content) throws IOException {
                PartialFileWriter outputFile = new PartialFileWriter(childFile(parentFolder, entryName(entry)), IdentityNameTransformer.INSTANCE);
                try {
                    FileOutputStream stream = new FileOutputStream(outputFile.getPartFile());
                    try {
                        content.writeTo(stream, 0, null);
                    } finally {
                        stream.close();
                    }
                    outputFile.commit();
                } finally {
                    outputFile.close();
                }
                Long lastModifiedTime = entry.getLastModified();
                if (lastModifiedTime != null) {
                    FileUtils.setModifiedTime(outputFile.getFinalFile(), lastModifiedTime);
                }
                if (resultList != null) resultList.add(outputFile.getFinalFile().getPath());
            }

            @Override
            public void close() throws IOException {
            }
        };
    }

    /**
     * Each probe of a name that is not an existing file remembers the first such file, and any hit
     * clears it, so missingVolume names the first gap after the last volume found.
     */
    private NameMatcher volumeLocator(final File parentFolder, final String volumeName) {
        return new NameMatcher() {
            @Override
            public String getName() {
                return volumeName;
            }

            @Override
            public boolean matches(String volumeName) {
                File file = new File(parentFolder, volumeName);
                final boolean found;
                if (file.isFile()) {
                    missingVolume = null;
                    found = true;
                } else {
                    if (missingVolume == null) {
                        missingVolume = file;
                    }
                    found = false;
                }

                return found;
            }
        };
    }

    private ArchiveHandler volumeSource(final ArchiveWriter folderBuilder, final File parentFolder, final NameTable volumeFinder,
                                        final String password, final SelectionState listingResult) {
        // The volume count is read once, when the handler is built, and is also reported by
        // getLength.
        final int volumeCount = volumeFinder.getCount();
        return new ArchiveHandler() {
            @Override
            public ArchiveWriter createWriter() {
                return folderBuilder;
            }

            @Override
            public EntryStream openStream(long number) {
                String volumeName = volumeFinder.getNameAt(number);
                if (volumeName == null) {
                    // A number the finder has no name for becomes a MissingVolumeException
                    // carrying the path volumeLocator remembered, or null if it recorded none.
                    throw new MissingVolumeException(missingVolume == null ? null : missingVolume.getPath());
                }

                return volumeInput(new File(parentFolder, volumeName), volumeCount, number);
            }

            @Override
            public long getLength() {
                return volumeCount;
            }

            @Override
            public char[] getPassword() {
                if (listingResult != null) {
                    // Marks the listing result as selected whenever the unpacker asks for the
                    // password, whether or not one was given.
                    listingResult.selected = true;
                }
                return (password == null ? null : password.toCharArray());
            }

            @Override
            public ExecutorService getExecutor() {
                return Executors.newSingleThreadExecutor();
            }
        };
    }

    private EntryStream volumeInput(final File archive, final long volumeCount, final long volumeNumber) {
        return new EntryStream() {

            @Override
            public String getName() {
                return archive.getName();
            }

            @Override
            public Long getSize() {
                return archive.length();
            }

            @Override
            public InputStream openInputStream() throws IOException {
                return progressStream(volumeCount, volumeNumber, new CountingInputStream(new NativeFileInputStream(archive)), archive.length());
            }
        };
    }

    /**
     * Splits 98 percent across volumes: each owns 98 / volumeCount points starting at
     * (volumeNumber - 1) times that, so volume numbering is taken to start at 1. Example: volume 2
     * of 2 read halfway gives 49 + 49 * 0.5 = 73.
     */
    private InputStream progressStream(final long volumeCount, final long volumeNumber, CountingInputStream stream, final long size) {
        final double volumePart = 98.0 / volumeCount;
        final double volumeStart = (volumeNumber - 1) * volumePart;
        return new FilterInputStream(stream) {

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                // Updates stop once fewer than 1024 bytes remain, so a volume of 1024 bytes or
                // less never reports. The count is taken before this call's bytes are read, and
                // only this read method reports progress.
                if (stream.getCount() < (size - 1024)) {
                    display.setProgress(
                            (int) (volumeStart + volumePart * stream.getCount() / size));
                }
                return super.read(buffer, offset, count);
            }
        };
    }

}
