package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A byte buffer that can be written to, read back by position and copied to an {@link OutputStream}.
 */
public interface ByteOutputBuffer {

    void flush() throws IOException;

    void writeByte(byte b) throws IOException;

    /**
     * Unlike the other write methods, writeInt declares no IOException, so implementations cannot
     * throw checked exceptions from it.
     */
    void writeInt(int i);

    void writeIntPair(int i, int j) throws IOException;

    void writeTo(OutputStream stream) throws IOException;

    void setEnabled(boolean isEnabled);

    byte readByte(int position);

    void close() throws IOException;

}
