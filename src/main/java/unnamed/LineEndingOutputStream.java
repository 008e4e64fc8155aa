/*
 * Rewrites line endings to CRLF as bytes pass through: an LF not preceded by CR gets a CR
 * inserted, while existing CRLF pairs and lone CRs pass unchanged. Example: "a\nb\r\n" comes out
 * as "a\r\nb\r\n".
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class extended FilterOutputStream
 * */

public final class LineEndingOutputStream extends FilterOutputStream
{
    /**
     * Kept across write calls, so a CR ending one buffer and an LF starting the next still count
     * as one pair.
     */
    private boolean lastWasCr = false;

    public LineEndingOutputStream(OutputStream out)
    {
        super(out);
    }

    @Override
    public synchronized void write(int b)
            throws IOException
    {
        switch (b)
        {
            case '\r':
                this.lastWasCr = true;
                out.write(b);
                break;
            case '\n':
                if (!lastWasCr)
                {
                    out.write('\r');
                }
            // The LF case falls through to here on purpose, writing the LF and clearing the flag.
            default:
                this.lastWasCr = false;
                out.write(b);
                break;
        }
    }

    @Override
    public synchronized void write(byte[] b)
            throws IOException
    {
        write(b, 0, b.length);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len)
            throws IOException
    {
        for (; len > 0; len--, off++)
        {
            // Each byte goes through write(int); negative byte values match no case and are
            // written unchanged.
            write(b[off]);
        }
    }
}
