package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

/**
 * Writes a B1 archive.
 * <p>
 * Each volume starts with a header: "b1:", the format version, the volume number and the
 * encryption (0 none, 1 AES with the PBKDF2 iteration count and salt). Blocks follow up to the
 * volume size: a TypedBlock (type 2 for the last block of the archive, 3 otherwise) over a
 * ChecksummedBlock of the data; with a password it is wrapped in an EncryptedBlock under the
 * volume's cipher, with the block's offset in the volume as the nonce.
 * <p>
 * The block data, taken together over all volumes, is a list of records: a folder (1: parent id,
 * name, time) or a file (2: parent id, name, time, size, method, content). Folder ids count from 1
 * in writing order, 0 is the archive root. The content is either stored (method 0: exactly size
 * bytes) or LZMA-compressed (method 1: length-prefixed chunks up to a zero length). Blocks are
 * checksummed and encrypted on the format's executor while the next block is filled.
 */
public class ArchivePacker {

    static final byte[] MAGIC = "b1:".getBytes(Charsets.US_ASCII); //$NON-NLS-1$
    static final long FORMAT_VERSION = 1;
    static final long ENCRYPTION_NONE = 0;
    static final long ENCRYPTION_AES = 1;
    static final long TYPE_ENCRYPTED = 0;
    static final long TYPE_LAST = 2;
    static final long TYPE_MORE = 3;
    static final long RECORD_FOLDER = 1;
    static final long RECORD_FILE = 2;
    static final long METHOD_STORED = 0;
    static final long METHOD_LZMA = 1;
    static final int SALT_LENGTH = 16;
    static final int ITERATION_COUNT = 10000;
    static final int DEFAULT_BLOCK_SIZE = 1 << 20;
    static final int CHUNK_SIZE = 1 << 16;
    static final int LZMA_DICTIONARY_SIZE = 1 << 22;
    static final int LZMA_PRESET = 3;
    /** Blocks being sealed on the executor at one time. */
    private static final int PIPELINE_DEPTH = 4;

    private ArchiveFormat format;
    private long maxVolumeSize;
    private int blockSize;
    private EntryFilter entryFilter;
    private VolumeCipherFactory cipherFactory;
    private byte[] salt;
    private ExecutorService executor;

    /** Volume of the next block, and the bytes already given to it (header included). */
    private long volumeNumber;
    private long volumePosition;
    private VolumeCipher volumeCipher;

    private final Deque<Pending> pending = new ArrayDeque<Pending>();
    private long writtenVolume;
    private OutputChannel channel;
    private OutputStream volumeStream;

    private long folderCount;

    public void pack(ArchiveFormat format) throws IOException {
        this.format = format;
        maxVolumeSize = format.getMaxVolumeSize();
        ArchiveOptions options = format.getOptions();
        blockSize = (int) Math.max(1, Math.min(format.getMaxBlockSize(),
                options != null ? options.getBufferSize() : DEFAULT_BLOCK_SIZE));
        entryFilter = format.getEntryFilter();
        if (options != null && "AES".equals(options.getName())) { //$NON-NLS-1$
            salt = new byte[SALT_LENGTH];
            new SecureRandom().nextBytes(salt);
            cipherFactory = new VolumeCipherFactory(options.getPassword(), salt, ITERATION_COUNT);
        }
        executor = format.getExecutor();
        boolean success = false;
        try {
            BlockStream blocks = new BlockStream();
            format.getBuilder().build(new FolderWriter(0, blocks));
            blocks.finish();
            drain(0);
            success = true;
        } finally {
            executor.shutdownNow();
            if (volumeStream != null) {
                OutputStream stream = volumeStream;
                volumeStream = null;
                stream.close();
                // The last volume is committed only when everything was written.
                if (success) {
                    channel.flush();
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------
    // Records

    private class FolderWriter implements ArchiveWriter {
        private final long id;
        private final BlockStream out;

        FolderWriter(long id, BlockStream out) {
            this.id = id;
            this.out = out;
        }

        @Override
        public ArchiveWriter withEntry(ArchiveEntry entry) throws IOException {
            long folderId = ++folderCount;
            SignedVarInt.writeLong(RECORD_FOLDER, out);
            SignedVarInt.writeLong(id, out);
            writeName(entry.getName(), out);
            SignedVarInt.writeValue(entry.getLastModified(), out);
            return new FolderWriter(folderId, out);
        }

        @Override
        public void finish() throws IOException {
        }

        @Override
        public EntryWriter openEntry(final ArchiveEntry entry, final Long uncompressedSize) throws IOException {
            final long size = uncompressedSize == null ? 0 : uncompressedSize;
            return new EntryWriter() {
                private boolean written;

                @Override
                public void write(EntryContent content) throws IOException {
                    if (written) {
                        throw new IllegalStateException("Entry written twice: " + entry.getName());
                    }
                    written = true;
                    boolean compress = entryFilter == null || entryFilter.accepts(entry, uncompressedSize);
                    SignedVarInt.writeLong(RECORD_FILE, out);
                    SignedVarInt.writeLong(id, out);
                    writeName(entry.getName(), out);
                    SignedVarInt.writeValue(entry.getLastModified(), out);
                    SignedVarInt.writeLong(size, out);
                    SignedVarInt.writeLong(compress ? METHOD_LZMA : METHOD_STORED, out);
                    if (compress) {
                        ChunkedOutputStream chunks = new ChunkedOutputStream(out);
                        LZMA2Options options = new LZMA2Options(LZMA_PRESET);
                        options.setDictSize((int) Math.max(LZMA2Options.DICT_SIZE_MIN, Math.min(size, LZMA_DICTIONARY_SIZE)));
                        LZMAOutputStream lzma = new LZMAOutputStream(chunks, options, size);
                        content.writeTo(lzma, 0, size);
                        // fails when the content was not exactly size bytes long
                        lzma.finish();
                        chunks.finish();
                    } else {
                        StoredOutputStream counter = new StoredOutputStream(out);
                        content.writeTo(counter, 0, size);
                        if (counter.count != size) {
                            throw new IOException("Entry size changed while writing: " + entry.getName());
                        }
                    }
                }

                @Override
                public void close() throws IOException {
                    if (!written) {
                        // an entry opened but never written is stored empty
                        written = true;
                        SignedVarInt.writeLong(RECORD_FILE, out);
                        SignedVarInt.writeLong(id, out);
                        writeName(entry.getName(), out);
                        SignedVarInt.writeValue(entry.getLastModified(), out);
                        SignedVarInt.writeLong(0, out);
                        SignedVarInt.writeLong(METHOD_STORED, out);
                    }
                }
            };
        }
    }

    static void writeName(String name, OutputStream out) throws IOException {
        byte[] bytes = name.getBytes(Charsets.UTF_8);
        SignedVarInt.writeLong(bytes.length, out);
        out.write(bytes);
    }

    /**
     * Counts the stored bytes; closing it leaves the block stream open.
     */
    static class StoredOutputStream extends OutputStream {
        private final OutputStream out;
        long count;

        StoredOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count += len;
        }
    }

    /**
     * Length-prefixed chunks, ended by a zero length; the reader finds the end of the compressed
     * data without knowing its length in advance.
     */
    static class ChunkedOutputStream extends OutputStream {
        private final OutputStream out;
        private final byte[] buffer = new byte[CHUNK_SIZE];
        private int count;

        ChunkedOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            if (count == buffer.length) {
                writeChunk();
            }
            buffer[count++] = (byte) b;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                if (count == buffer.length) {
                    writeChunk();
                }
                int n = Math.min(len, buffer.length - count);
                System.arraycopy(b, off, buffer, count, n);
                count += n;
                off += n;
                len -= n;
            }
        }

        private void writeChunk() throws IOException {
            if (count > 0) {
                SignedVarInt.writeLong(count, out);
                out.write(buffer, 0, count);
                count = 0;
            }
        }

        void finish() throws IOException {
            writeChunk();
            SignedVarInt.writeLong(0, out);
        }

        @Override
        public void close() throws IOException {
            // finish() ends the chunks; the block stream stays open
        }
    }

    // -----------------------------------------------------------------------------------------
    // Blocks

    /**
     * Collects the record bytes and cuts them into blocks. A block is cut only when more data
     * follows it, so the last one can be flagged as such in finish.
     */
    private class BlockStream extends OutputStream {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        @Override
        public void write(int b) throws IOException {
            buffer.write(b);
            cutBlocks();
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n = Math.min(len, blockSize + 1);
                buffer.write(b, off, n);
                off += n;
                len -= n;
                cutBlocks();
            }
        }

        private void cutBlocks() throws IOException {
            if (buffer.size() > blockSize) {
                byte[] data = buffer.toByteArray();
                int start = 0;
                while (data.length - start > blockSize) {
                    start += addBlock(data, start, data.length - start, false);
                }
                buffer.reset();
                buffer.write(data, start, data.length - start);
            }
        }

        void finish() throws IOException {
            byte[] data = buffer.toByteArray();
            buffer.reset();
            int start = 0;
            while (true) {
                int taken = addBlock(data, start, data.length - start, true);
                start += taken;
                if (start == data.length) {
                    break;
                }
            }
        }
    }

    /**
     * Places one block of at most length bytes (fewer when the volume is nearly full) and returns
     * how many bytes it took. With last set, it is flagged last when it takes all of them.
     */
    private int addBlock(byte[] data, int offset, int length, boolean last) throws IOException {
        if (volumeNumber == 0) {
            startVolume();
        }
        int take = fitToVolume(Math.min(length, blockSize));
        // A full volume gets no empty block; the data goes on in the next volume.
        if (take == 0 && (length > 0 || blockSize(0) > maxVolumeSize - volumePosition)) {
            startVolume();
            take = fitToVolume(Math.min(length, blockSize));
            if (take == 0 && (length > 0 || blockSize(0) > maxVolumeSize - volumePosition)) {
                throw new IOException("Volume size too small: " + maxVolumeSize);
            }
        }
        final boolean isLast = last && take == length;
        final byte[] blockData = new byte[take];
        System.arraycopy(data, offset, blockData, 0, take);
        final long blockOffset = volumePosition;
        final VolumeCipher cipher = volumeCipher;
        volumePosition += blockSize(take);
        queue(volumeNumber, executor.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws IOException {
                TypedBlock typed = TypedBlock.ofFlag(isLast, new ChecksummedBlock(new BytesWritable(blockData)));
                RangeWritable block = cipher == null ? typed : new EncryptedBlock(cipher, blockOffset, typed);
                ExposedByteArrayOutputStream bytes = new ExposedByteArrayOutputStream((int) block.size());
                block.writeRange(bytes, 0, block.size());
                return bytes.toByteArray();
            }
        }));
        return take;
    }

    /**
     * The largest data length up to take whose block fits in the rest of the current volume.
     */
    private int fitToVolume(int take) {
        long room = maxVolumeSize - volumePosition;
        long length = take;
        while (length > 0 && blockSize(length) > room) {
            length -= Math.max(1, blockSize(length) - room);
        }
        return (int) Math.max(length, 0);
    }

    private long blockSize(long dataLength) {
        long plain = SignedVarInt.sizeOf(TYPE_MORE) + ContentBlock.sizeWithHeader(dataLength) + 4;
        return cipherFactory == null ? plain
                : SignedVarInt.sizeOf(TYPE_ENCRYPTED) + ContentBlock.sizeWithHeader(plain + 16);
    }

    private void startVolume() throws IOException {
        volumeNumber++;
        ExposedByteArrayOutputStream header = new ExposedByteArrayOutputStream();
        header.write(MAGIC);
        SignedVarInt.writeLong(FORMAT_VERSION, header);
        SignedVarInt.writeLong(volumeNumber, header);
        if (cipherFactory == null) {
            SignedVarInt.writeLong(ENCRYPTION_NONE, header);
            volumeCipher = null;
        } else {
            SignedVarInt.writeLong(ENCRYPTION_AES, header);
            SignedVarInt.writeLong(cipherFactory.getIterationCount(), header);
            new ContentBlock(new BytesWritable(salt)).writeRange(header, 0, ContentBlock.sizeWithHeader(salt.length));
            volumeCipher = cipherFactory.createCipher(volumeNumber);
        }
        byte[] headerBytes = header.toByteArray();
        volumePosition = headerBytes.length;
        if (volumePosition >= maxVolumeSize) {
            throw new IOException("Volume size too small: " + maxVolumeSize);
        }
        queue(volumeNumber, new DoneFuture(headerBytes));
    }

    // -----------------------------------------------------------------------------------------
    // Writing, in order

    private static class Pending {
        final long volumeNumber;
        final Future<byte[]> bytes;

        Pending(long volumeNumber, Future<byte[]> bytes) {
            this.volumeNumber = volumeNumber;
            this.bytes = bytes;
        }
    }

    private void queue(long volume, Future<byte[]> bytes) throws IOException {
        pending.addLast(new Pending(volume, bytes));
        drain(PIPELINE_DEPTH);
    }

    /**
     * Writes finished blocks in order until at most keep are left waiting.
     */
    private void drain(int keep) throws IOException {
        while (pending.size() > keep) {
            Pending next = pending.removeFirst();
            byte[] bytes;
            try {
                bytes = next.bytes.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CancellationException();
            } catch (ExecutionException e) {
                Throwables.propagateIfPossible(e.getCause(), IOException.class);
                throw new RuntimeException(e.getCause());
            }
            if (next.volumeNumber != writtenVolume) {
                if (volumeStream != null) {
                    OutputStream stream = volumeStream;
                    volumeStream = null;
                    stream.close();
                    channel.flush();
                }
                writtenVolume = next.volumeNumber;
                channel = format.openOutput(writtenVolume);
                volumeStream = channel.open();
            }
            volumeStream.write(bytes);
        }
    }

    private static class DoneFuture implements Future<byte[]> {
        private final byte[] value;

        DoneFuture(byte[] value) {
            this.value = value;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public byte[] get() {
            return value;
        }

        @Override
        public byte[] get(long timeout, java.util.concurrent.TimeUnit unit) {
            return value;
        }
    }
}
