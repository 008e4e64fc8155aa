/*
 * Reads the volumes of a B1 archive in order, checks every block's Adler-32 checksum, decrypting
 * first when the first volume declares AES, and replays the folder and file records to the
 * handler's writers. BlockInputStream joins the data of all blocks across volumes and ends after
 * the block typed last. unpack reads records from it one by one, keeps a map from folder id to
 * writer, and finishes the folder writers only after the last record. Each file's content can be
 * read once; whatever the writer leaves unread is skipped so the next record starts at the right
 * byte.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.google.common.io.CountingInputStream;
import com.google.common.primitives.Ints;

import org.tukaani.xz.LZMAInputStream;

/**
 * Reads a B1 archive written by ArchivePacker (the layout is described there) and hands its
 * folders and files to the handler's writer.
 */
public class ArchiveUnpacker {

    private static final String BROKEN = "Volume broken or not a B1 archive"; //$NON-NLS-1$

    private ArchiveHandler handler;
    /**
     * Built only from the first volume's salt and iteration count; encrypted then requires every
     * later volume and block to be encrypted too.
     */
    private VolumeCipherFactory cipherFactory;
    private boolean encrypted;

    public void unpack(ArchiveHandler handler) throws IOException {
        this.handler = handler;
        BlockInputStream in = new BlockInputStream();
        try {
            ArchiveWriter root = handler.createWriter();
            Map<Long, ArchiveWriter> folders = new HashMap<Long, ArchiveWriter>();
            // Ids count from 1 in reading order, as in ArchivePacker, and 0 is the root. A null
            // value marks a folder its parent's writer declined; everything below it is still read
            // but passed to no writer.
            folders.put(0L, root);
            // Folder writers are finished after all content, children before parents.
            List<ArchiveWriter> created = new ArrayList<ArchiveWriter>();
            long folderCount = 0;
            while (true) {
                // A -1 here means the block typed last ran out exactly at a record boundary, the
                // only normal end of the archive.
                int first = in.read();
                if (first < 0) {
                    break;
                }
                // The peeked byte is pushed back so readLong sees the whole record type;
                // BlockInputStream holds at most one pushed byte.
                in.unread(first);
                long type = readLong(in);
                long parentId = readLong(in);
                // containsKey is used because declined folders map to null, which get alone could
                // not tell apart from an unknown id.
                if (!folders.containsKey(parentId)) {
                    throw new IOException(BROKEN + ": unknown folder " + parentId);
                }
                ArchiveWriter parent = folders.get(parentId);
                String name = readName(in);
                // The time may be absent, so SignedVarInt.read is used here without readLong's
                // missing-value check.
                Long time = SignedVarInt.read(in);
                ArchiveEntry entry = entry(name, time);
                if (type == ArchivePacker.RECORD_FOLDER) {
                    ArchiveWriter child = parent == null ? null : parent.withEntry(entry);
                    // The id is counted even when child is null, so later ids keep matching the
                    // packer's count.
                    folders.put(++folderCount, child);
                    if (child != null) {
                        created.add(child);
                    }
                } else if (type == ArchivePacker.RECORD_FILE) {
                    long size = readLong(in);
                    long method = readLong(in);
                    InputStream content;
                    if (method == ArchivePacker.METHOD_STORED) {
                        // Stored content is exactly size bytes of the block stream; the limit
                        // keeps the writer from reading into the next record.
                        content = ByteStreams.limit(in, size);
                    } else if (method == ArchivePacker.METHOD_LZMA) {
                        // The chunk stream stops at its zero length, so the compressed length need
                        // not be known; decompression happens in content.
                        content = new ChunkedInputStream(in);
                    } else {
                        throw new IOException("B1 archive version not supported: method " + method);
                    }
                    // A null writer skips the file, but its content is still consumed below.
                    EntryWriter writer = parent == null ? null : parent.openEntry(entry, size);
                    if (writer != null) {
                        try {
                            writer.write(content(content, method, size));
                        } finally {
                            writer.close();
                        }
                    }
                    // Reads what the writer left, for example after writeTo stopped at end or was
                    // never called. The limit stops after size bytes and the chunk stream at its
                    // zero length, so the next record starts right after this content.
                    skipAll(content);
                } else {
                    throw new IOException(BROKEN + ": record type " + type);
                }
            }
            // Writers were added parent before child, so reversing finishes children first: for
            // folder 1 holding folder 2, the order is 2, then 1, then the root.
            Collections.reverse(created);
            for (ArchiveWriter writer : created) {
                writer.finish();
            }
            root.finish();
        } finally {
            in.close();
        }
    }

    private static ArchiveEntry entry(final String name, final Long time) {
        return new ArchiveEntry() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public Long getLastModified() {
                return time;
            }
        };
    }

    /**
     * For LZMA the decoder is created inside writeTo, so nothing is read from the chunk stream
     * until the writer asks for the content.
     */
    private static EntryContent content(final InputStream stored, final long method, final long size) {
        return new EntryContent() {
            private boolean read;

            @Override
            public void writeTo(OutputStream out, long start, Long end) throws IOException {
                if (read) {
                    throw new IllegalStateException("Entry content can be read once");
                }
                read = true;
                InputStream in = stored;
                if (method == ArchivePacker.METHOD_LZMA) {
                    in = new LZMAInputStream(stored);
                }
                // The range is clipped to size: with start 10 and end 100 on a 40-byte entry, 10
                // bytes are skipped and 30 copied.
                long stop = end == null ? size : Math.min(end, size);
                ByteStreams.skipFully(in, start);
                long copied = ByteStreams.copy(ByteStreams.limit(in, stop - start), out);
                // A copy shorter than the range means the content ended before size bytes.
                if (copied != stop - start) {
                    throw new EOFException(BROKEN + ": entry is short");
                }
            }
        };
    }

    /**
     * Reads to the end of the stream instead of calling skip, so a chunk stream consumes its zero
     * length and a limited stream reaches its bound.
     */
    private static void skipAll(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        while (in.read(buffer) >= 0) {
            // drop
        }
    }

    /**
     * A null from SignedVarInt.read means a required number is missing, which is reported as a
     * broken archive.
     */
    static long readLong(InputStream in) throws IOException {
        Long value = SignedVarInt.read(in);
        if (value == null) {
            throw new IOException(BROKEN + ": missing value");
        }
        return value;
    }

    static String readName(InputStream in) throws IOException {
        // checkedCast throws when the stored length is beyond int range.
        byte[] bytes = new byte[Ints.checkedCast(readLong(in))];
        ByteStreams.readFully(in, bytes);
        return new String(bytes, Charsets.UTF_8);
    }

    /**
     * Content of the length-prefixed chunks, up to the zero-length chunk.
     */
    private static class ChunkedInputStream extends InputStream {
        private final InputStream in;
        private long left;
        private boolean ended;

        ChunkedInputStream(InputStream in) {
            this.in = in;
        }

        /**
         * Reads length prefixes until a non-zero one or the zero terminator; once ended, it reads
         * nothing more and reports the end.
         */
        private boolean next() throws IOException {
            while (!ended && left == 0) {
                left = readLong(in);
                if (left == 0) {
                    ended = true;
                }
            }
            return !ended;
        }

        @Override
        public int read() throws IOException {
            if (!next()) {
                return -1;
            }
            int b = in.read();
            if (b < 0) {
                throw new EOFException(BROKEN);
            }
            left--;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (!next()) {
                return -1;
            }
            // Reads no further than the current chunk so the next length prefix is not taken as
            // data: with 3 bytes left and len 8, at most 3 are read.
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n < 0) {
                throw new EOFException(BROKEN);
            }
            left -= n;
            return n;
        }
    }

    // -----------------------------------------------------------------------------------------
    // Volumes and blocks

    /**
     * The data of all blocks, volume after volume, up to the block flagged last.
     */
    private class BlockInputStream extends InputStream {
        private long volumeNumber;
        private InputStream volume;
        private CountingInputStream counter;
        /**
         * Empty at first, so the first read fetches a block.
         */
        private byte[] data = new byte[0];
        private int position;
        private boolean last;
        /**
         * The byte pushed back by unpack, or -1 when none is held.
         */
        private int pushed = -1;

        void unread(int b) {
            pushed = b;
        }

        private boolean fill() throws IOException {
            while (position == data.length) {
                // After the block typed last the stream ends, even if more volumes follow.
                if (last) {
                    return false;
                }
                // Loops because nextBlock may only close a used-up volume without loading data,
                // and a block may carry no bytes.
                nextBlock();
            }
            return true;
        }

        @Override
        public int read() throws IOException {
            if (pushed >= 0) {
                int b = pushed;
                pushed = -1;
                return b;
            }
            if (!fill()) {
                return -1;
            }
            return data[position++] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (pushed >= 0) {
                // A pushed byte is returned alone; callers wanting more read again.
                b[off] = (byte) pushed;
                pushed = -1;
                return 1;
            }
            if (!fill()) {
                return -1;
            }
            int n = Math.min(len, data.length - position);
            System.arraycopy(data, position, b, off, n);
            position += n;
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = 0;
            while (skipped < n && read() >= 0) {
                skipped++;
            }
            return skipped;
        }

        @Override
        public int available() {
            return (pushed >= 0 ? 1 : 0) + (data.length - position);
        }

        private void nextBlock() throws IOException {
            if (volume == null) {
                openVolume(volumeNumber + 1);
            }
            // The offset before the block's type byte, counted from the start of the volume
            // including its header, is the nonce the packer encrypted the block with.
            long blockOffset = counter.getCount();
            int first = counter.read();
            if (first < 0) {
                // End of this volume; the data goes on in the next one.
                volume.close();
                // With volume null, the next call opens the volume numbered one higher.
                volume = null;
                return;
            }
            PushbackInputStream blockIn = new PushbackInputStream(counter, 1);
            blockIn.unread(first);
            long type = readLong(blockIn);
            InputStream typed;
            if (type == ArchivePacker.TYPE_ENCRYPTED) {
                if (!encrypted) {
                    throw new IOException(BROKEN + ": encrypted block");
                }
                byte[] cipherText = readContentBlock(blockIn);
                // One cipher per volume number, matching the packer's cipher for that volume.
                VolumeCipher cipher = cipherFactory.createCipher(volumeNumber);
                // The plaintext is the inner typed block: its type, then the data as a content
                // block, then the checksum.
                typed = new ByteArrayInputStream(cipher.process(false, blockOffset, cipherText));
                type = readLong(typed);
            } else {
                if (encrypted) {
                    throw new IOException(BROKEN + ": plain block in an encrypted archive");
                }
                typed = blockIn;
            }
            if (type != ArchivePacker.TYPE_LAST && type != ArchivePacker.TYPE_MORE) {
                throw new IOException(BROKEN + ": block type " + type);
            }
            byte[] blockData = readContentBlock(typed);
            byte[] checksum = new byte[4];
            ByteStreams.readFully(typed, checksum);
            Adler32 adler32 = new Adler32();
            adler32.update(blockData);
            // The four bytes are read big-endian and compared with the low 32 bits of the Adler-32
            // of the block data.
            if (Ints.fromByteArray(checksum) != (int) adler32.getValue()) {
                throw new IOException(BROKEN + ": CRCERROR in volume " + volumeNumber + " at " + blockOffset);
            }
            data = blockData;
            position = 0;
            // Only TYPE_LAST ends the data; TYPE_MORE lets fill fetch further blocks, in this
            // volume or the next.
            last = type == ArchivePacker.TYPE_LAST;
        }

        private void openVolume(long number) throws IOException {
            // Past the volumes found, the handler reports the missing one.
            EntryStream stream = handler.openStream(number);
            volumeNumber = number;
            volume = stream.openInputStream();
            counter = new CountingInputStream(volume);
            try {
                byte[] magic = new byte[ArchivePacker.MAGIC.length];
                // Every volume starts with the full header, checked again here for each volume
                // number.
                ByteStreams.readFully(counter, magic);
                if (!Arrays.equals(magic, ArchivePacker.MAGIC)) {
                    throw new IOException(BROKEN + ": " + stream.getName());
                }
                long version = readLong(counter);
                if (version != ArchivePacker.FORMAT_VERSION) {
                    throw new IOException("B1 archive version not supported: " + version);
                }
                if (readLong(counter) != number) {
                    throw new IOException(BROKEN + ": " + stream.getName() + " is not volume " + number);
                }
                long encryption = readLong(counter);
                if (encryption == ArchivePacker.ENCRYPTION_AES) {
                    int iterationCount = Ints.checkedCast(readLong(counter));
                    byte[] salt = readContentBlock(counter);
                    // Only the first volume's salt and iteration count build the factory; later
                    // volumes are read past them and need only declare AES as well.
                    if (number == 1) {
                        encrypted = true;
                        char[] password = handler.getPassword();
                        // Without a password, unpacking stops with ArchiveException rather than an
                        // IOException about a broken volume.
                        if (password == null) {
                            throw new ArchiveException("No password");
                        }
                        cipherFactory = new VolumeCipherFactory(password, salt, iterationCount);
                    } else if (!encrypted) {
                        throw new IOException(BROKEN + ": " + stream.getName());
                    }
                } else if (encryption != ArchivePacker.ENCRYPTION_NONE) {
                    throw new IOException("B1 archive version not supported: encryption " + encryption);
                } else if (encrypted) {
                    throw new IOException(BROKEN + ": " + stream.getName());
                }
            } catch (EOFException e) {
                // A volume ending inside its header is reported as broken, with the EOFException
                // kept as the cause.
                throw (IOException) new IOException(BROKEN + ": " + stream.getName()).initCause(e);
            }
        }

        @Override
        public void close() throws IOException {
            if (volume != null) {
                volume.close();
                volume = null;
            }
        }
    }

    /**
     * A ContentBlock: length, bytes and a zero.
     */
    private static byte[] readContentBlock(InputStream in) throws IOException {
        byte[] bytes = new byte[Ints.checkedCast(readLong(in))];
        ByteStreams.readFully(in, bytes);
        // Each content block must end with a zero; any other value marks the block as broken.
        if (readLong(in) != 0) {
            throw new IOException(BROKEN + ": content block");
        }
        return bytes;
    }
}
