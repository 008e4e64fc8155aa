/*
 * Holds recent output bytes in a circular window: writeInt sizes and resets it, writeByte and
 * writeIntPair add bytes, readByte looks back by distance, and close and flush send pending bytes
 * to the current stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Circular byte window that stores written bytes and writes them out in chunks, so earlier output
 * can be copied back by distance. The window lives in a ByteBuffer, so a subclass can place it
 * outside the Java heap through resize.
 */
public class SlidingWindowBuffer implements ByteOutputBuffer {
    ByteBuffer buffer;
    int windowSize = 0;
    int pos;
    int flushedPos;
    OutputStream outputStream;

    /**
     * Reallocates only when the size changes, but always moves both positions back to 0.
     */
    @Override
    public void writeInt(int size) {
        if (buffer == null || windowSize != size)
            resize(size);
        windowSize = size;
        pos = 0;
        flushedPos = 0;
    }

    protected void resize(int size) {
        buffer = ByteBuffer.allocate(size);
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        flush();
        outputStream = stream;
    }

    @Override
    public void flush() throws IOException {
        close();
        outputStream = null;
    }

    @Override
    public void setEnabled(boolean solid) {
        if (!solid) {
            pos = flushedPos = 0;
        }
    }

    @Override
    public void close() throws IOException {
        // Writes the bytes from flushedPos up to pos, then wraps pos to 0 once it has reached
        // windowSize; the write methods call this each time the window fills.
        int left = pos - flushedPos;
        if (left == 0)
            return;
        byte[] chunk = new byte[left];
        ByteBuffer view = buffer.duplicate();
        view.position(flushedPos);
        view.get(chunk);
        outputStream.write(chunk, 0, left);
        if (pos >= windowSize)
            pos = 0;
        flushedPos = pos;
    }

    @Override
    public void writeIntPair(int rep0, int sam) throws IOException {
        // Copies sam bytes starting rep0 + 1 back from pos, one byte at a time so the source may
        // overlap the bytes being written. With pos 5, rep0 0 and sam 3, the byte at 4 is repeated
        // into 5, 6 and 7; with pos 1, rep0 3 and windowSize 8, src becomes -3 + 8 = 5.
        int src = pos - rep0 - 1;
        if (src < 0)
            src += windowSize;
        while (sam != 0) {
            if (src >= windowSize)
                src = 0;
            buffer.put(this.pos++, buffer.get(src++));
            if (this.pos >= windowSize)
                close();
            --sam;
        }
    }

    @Override
    public void writeByte(byte b) throws IOException {
        buffer.put(pos++, b);
        if (pos >= windowSize)
            close();
    }

    @Override
    public byte readByte(int offset) {
        // Offset 0 is the byte written last; a negative index wraps to the end of the window.
        int index = pos - offset - 1;
        if (index < 0)
            index += windowSize;
        return buffer.get(index);
    }
}
