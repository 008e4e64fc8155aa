/*
 * Presents bytes startIndex to endIndex of another RangeWritable as a standalone value.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class WritableSlice
    implements RangeWritable
{
    private final RangeWritable content;

    private final long startIndex;

    private final long endIndex;

    public WritableSlice(RangeWritable content, long startIndex, long endIndex)
    {
        this.content = content;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public long size()
    {
        return endIndex - startIndex;
    }

    @Override
    public void writeRange(OutputStream out, long startIndex, long endIndex)
        throws IOException
    {
        // Shifts the requested range by the slice start; e.g. a slice from 10 to 20 asked for 2 to
        // 5 writes content bytes 12 to 15.
        this.content.writeRange(out, startIndex + this.startIndex, endIndex + this.startIndex);
    }
}
