/*
 * Writes files and folders into a possibly multi-volume archive through ArchivePacker, with AES
 * protection when a password is given. compress supplies an ArchiveBuilder that walks the sources
 * recursively and reports progress up to 98 percent as bytes are copied. Each volume is written to
 * a part file recorded in createdFiles and swapped there for its final file when flushed; if
 * packing fails, every file still recorded is deleted. totalSize, bytesWritten, display and
 * createdFiles are fields shared by the anonymous classes of a compress call.
 */
package unnamed;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

public class SevenZipCompressor implements Compressor {

    private long totalSize;
    private long bytesWritten;
    private TaskHost display;
    private final Set<File> createdFiles = Sets.newHashSet();

    @Override
    public void compress(final List<File> sourceFiles, final File archiveFile, final TaskHost display, final String password, final long maxVolumeSize)
            throws IOException {
        this.display = display;
        // totalSize is the base of the progress percentage, and bytesWritten restarts at zero for
        // each call.
        totalSize = FileUtils.calculateSize(sourceFiles, display);
        bytesWritten = 0;
        boolean success = false;
        try {
            new ArchivePacker().pack(createRequest(display, archiveFile, password,
                    maxVolumeSize, new ArchiveBuilder() {
                        @Override
                        public void build(ArchiveWriter builder) throws IOException {
                            addFiles(builder, sourceFiles);
                        }
                    }));
            success = true;
        } finally {
            // Cleanup runs for any exception, including ones from the volume writers; on success
            // the files are kept.
            if (!success) {
                for (File file : createdFiles) {
                    FileUtils.deleteIfPossible(file);
                }
            }
        }
    }

    private void addFiles(final ArchiveWriter builder, List<File> files) throws IOException {
        for (final File file : files) {
            // Files are written with their length as uncompressed size; anything else is listed
            // and recursed into as a folder entry, and a listing failure throws.
            if (file.isFile()) {
                builder.openEntry(fileEntry(file), file.length()).write(fileContent(file));
            } else {
                File[] children = FileUtils.listFilesOrThrow(file);
                addFiles(builder.withEntry(fileEntry(file)), Arrays.asList(children));
            }
        }
    }

    private ArchiveEntry fileEntry(final File file) {
        return new ArchiveEntry() {
            @Override
            public String getName() {
                return file.getName();
            }

            @Override
            public Long getLastModified() {
                return file.lastModified();
            }
        };
    }

    private EntryContent fileContent(final File file) {
        return new EntryContent() {
            @Override
            public void writeTo(final OutputStream stream, long start, Long end) throws IOException {
                // Copies the range from start to end, or to the end of the file when end is null,
                // and fails if fewer bytes are copied. Example: start 100 with end null on a
                // 1000-byte file copies 900 bytes.
                long length = (end != null ? end : file.length()) - start;
                ByteSource slice = Files.asByteSource(file).slice(start, length);
                // Overriding the array write sends whole blocks straight to the target stream
                // instead of FilterOutputStream's byte-by-byte default, and counts them for
                // progress: 49 of 100 bytes shows 49 * 98 / 100 = 48 percent.
                Preconditions.checkState(slice.copyTo(new FilterOutputStream(stream) {
                    @Override
                    public void write(byte[] buffer, int offset, int length) throws IOException {
                        stream.write(buffer, offset, length);
                        bytesWritten += length;
                        display.setProgress((int) (bytesWritten * 98 / totalSize));
                    }
                }) == length);
            }
        };
    }

    private ArchiveFormat createRequest(final TaskHost display, final File archiveFile, final String password, final long maxVolumeSize, final ArchiveBuilder folderContent) {
        // The allocator gets the archive path and a length of 0 when the volume size is unlimited
        // (Long.MAX_VALUE), 1 otherwise.
        final VolumeNamer volumeAllocator = new VolumeFactory().createAllocator(new NamedLength() {
            @Override
            public String getName() {
                return archiveFile.getPath();
            }

            @Override
            public long getLength() {
                return (maxVolumeSize == Long.MAX_VALUE ? 0 : 1);
            }
        });
        return new ArchiveFormat() {
            @Override
            public ArchiveBuilder getBuilder() {
                return folderContent;
            }

            @Override
            public long getMaxVolumeSize() {
                return maxVolumeSize;
            }

            @Override
            public boolean isSeekable() {
                return true;
            }

            @Override
            public EntryFilter getEntryFilter() {
                return new EntryFilter("smart") {
                    @Override
                    public boolean accepts(ArchiveEntry entry, Long uncompressedSize) {
                        // Accepts entries of unknown size or of at most 20 MiB (20,971,520 bytes).
                        return (uncompressedSize == null || uncompressedSize <= 1024 * 1024 * 20);
                    }
                };
            }

            @Override
            public ArchiveOptions getOptions() {
                // No options without a password; with one, AES options with a buffer size of
                // 10000.
                return (password == null ? null : new SevenZipOptions());
            }

            @Override
            public ExecutorService getExecutor() {
                // Each thread the pool creates is named Compressor and registers a cancel listener
                // that interrupts it, so cancelling the task interrupts all of them.
                return Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        final Thread thread = new Thread(r, "Compressor");
                        display.addCancelListener(new Runnable() {
                            @Override
                            public void run() {
                                thread.interrupt();
                            }
                        });
                        return thread;
                    }
                });
            }

            @Override
            public OutputChannel openOutput(long number)
                    throws IOException {
                return createVolumeWriter(new File(volumeAllocator.getVolumeName(number)));
            }

            class SevenZipOptions extends ArchiveOptions {

                public SevenZipOptions() {
                    super("AES");
                }

                @Override
                public char[] getPassword() {
                    return password.toCharArray();
                }

                @Override
                public int getBufferSize() {
                    return 10000;
                }
            }
        };
    }

    private OutputChannel createVolumeWriter(final File archiveFile) {
        return new OutputChannel() {

            private PartialFileWriter writer;

            @Override
            public OutputStream open()
                    throws IOException {
                // open may be called once per channel; the part file is recorded before any
                // writing so a failure deletes it.
                Preconditions.checkState(writer == null);
                writer = new PartialFileWriter(archiveFile, IdentityNameTransformer.INSTANCE);
                createdFiles.add(writer.getPartFile());
                return new NativeFileOutputStream(writer.getPartFile());
            }

            @Override
            public void writeAt(OutputStream stream, long position) throws IOException {
                ((NativeFileOutputStream) stream).seekTo(position);
            }

            @Override
            public void flush()
                    throws IOException {
                // After commit the part file in createdFiles is replaced by the final file, so a
                // later failure also deletes finished volumes; the check requires the part file
                // recorded by open.
                writer.commit();
                Preconditions.checkState(createdFiles.remove(writer.getPartFile()));
                createdFiles.add(writer.getFinalFile());
            }
        };
    }
}
