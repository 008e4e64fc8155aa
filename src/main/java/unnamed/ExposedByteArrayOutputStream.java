/*
 * ByteArrayOutputStream that gives direct access to its internal buffer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayOutputStream
    extends ByteArrayOutputStream
{
    public ExposedByteArrayOutputStream()
    {
    }

    public ExposedByteArrayOutputStream(int size)
    {
        super(size);
    }

    public byte[] getBuffer()
    {
        // Not a copy; its length is the capacity, which can exceed size(), so only the first
        // size() bytes are written data.
        return this.buf;
    }
}
