/*
 * One output destination for an archive volume; open is required, while flush, positional writes
 * and available space have defaults.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public abstract class OutputChannel
{
    public abstract OutputStream open()
        throws IOException;

    public void flush()
        throws IOException
    {
    }

    public void writeAt(OutputStream out, long offset)
        throws IOException
    {
        // Subclasses that can write at an offset override this; the default throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public long getAvailableSize()
            throws IOException
    {
        // Unlimited space unless a subclass reports less.
        return Long.MAX_VALUE;
    }
}
