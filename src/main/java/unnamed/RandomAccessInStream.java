/*
 * Adapts a RandomAccessFile to the seven-zip binding's input stream interface, translating seek
 * and read into file calls and wrapping IOExceptions in SevenZipException. Seeks go through a
 * native lseek64 on the file's descriptor when NativeAccess provides one. They go through
 * RandomAccessFile.seek when it does not, or when the native library is missing. The length given
 * to the constructor is what SEEK_END is measured from and what error messages report.
 */
package unnamed;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.SevenZipException;

import org.openintents.util.NativeAccess;

/**
 * {@link IInStream} backed by a RandomAccessFile
 */
public class RandomAccessInStream implements Closeable, IInStream {
    private final RandomAccessFile file;
    /**
     * The caller supplies the length; it is not read from the file.
     */
    private final long length;
    /**
     * Null when NativeAccess cannot obtain a descriptor, which selects the pure Java seek path.
     */
    private final Integer fileDescriptor;

    public RandomAccessInStream(RandomAccessFile file, long length) {
        this.file = file;
        this.length = length;
        fileDescriptor = NativeAccess.getFileDescriptor(file);
    }

    @Override
    public long seek(long offset, int seekOrigin) throws SevenZipException {
        long absoluteOffset = 0;
        try {
            // The absolute position is computed even for the native path, so a negative target is
            // rejected before any seek happens.
            absoluteOffset = computeAbsoluteOffset(offset, seekOrigin);
            if (absoluteOffset < 0L) {
                throw new SevenZipException("DATAERROR: Absolute seek position is negative (sz: " + length + ", off: "
                        + offset + ", or: " + seekOrigin + ")");
            }
            if (fileDescriptor == null) {
                file.seek(absoluteOffset);
                return file.getFilePointer();
            } else {
                try {
                    // The native call gets the raw offset and origin, not absoluteOffset, and its
                    // return value is passed back as the new position.
                    return NativeAccess.lseek64(fileDescriptor, offset, seekOrigin);
                } catch (UnsatisfiedLinkError e) {
                    Log.w("RafInStream", e);
                    // fall back to the RandomAccessFile
                    file.seek(absoluteOffset);
                    return file.getFilePointer();
                }
            }
        } catch (IOException e) {
            String message = "Error while seek operation (sz: " + length + ", off: " + offset + ", or: " + seekOrigin + ")";
            // A target beyond the stated length marks the error as a data error: with length 100,
            // a failing SEEK_SET to 150 gives a message starting with "DATAERROR: Error while seek
            // operation".
            if (absoluteOffset > length) {
                message = "DATAERROR: " + message;
            }
            throw new SevenZipException(message, e);
        }
    }

    /**
     * With length 100: SEEK_SET 10 gives 10, SEEK_CUR 10 at pointer 40 gives 50, and SEEK_END -10
     * gives 90; any other origin throws.
     */
    private long computeAbsoluteOffset(long offset, int seekOrigin) throws SevenZipException, IOException {
        long absoluteOffset;
        switch (seekOrigin) {
            case SEEK_SET:
                absoluteOffset = offset;
                break;
            case SEEK_CUR:
                absoluteOffset = offset + file.getFilePointer();
                break;
            case SEEK_END:
                absoluteOffset = offset + length;
                break;
            default:
                throw new SevenZipException("Unknown seek origin: " + seekOrigin);
        }
        return absoluteOffset;
    }

    @Override
    public int read(byte[] data) throws SevenZipException {
        int bytesRead;
        try {
            bytesRead = file.read(data);
        } catch (IOException e) {
            throw new SevenZipException("Error reading random access file", e);
        }
        // End of file, which RandomAccessFile reports as -1, is returned as 0 bytes read.
        return bytesRead == -1 ? 0 : bytesRead;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
