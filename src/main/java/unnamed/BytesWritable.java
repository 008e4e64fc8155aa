/*
 * Presents the first length bytes of an array as a RangeWritable. The array reference is kept
 * rather than copied, so later changes to the array appear in later writes, and length may be
 * shorter than the array.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

public class BytesWritable
    implements RangeWritable
{
    //-----------------------------------------------------------------------------------------------------------------
    private final byte[] bytes;

    private final int length;

    //-----------------------------------------------------------------------------------------------------------------
    public BytesWritable(byte[] bytes, int length)
    {
        this.bytes = bytes;
        this.length = length;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public BytesWritable(byte[] bytes)
    {
        // Covers the whole array.
        this(bytes, bytes.length);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public long size()
    {
        return this.length;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void writeRange(OutputStream out, long startIndex, long endIndex)
        throws IOException
    {
        // An end above length or below zero throws IndexOutOfBoundsException, and indexes outside
        // int range throw IllegalArgumentException from checkedCast; the start is checked only by
        // the stream's write. Example: with length 6, the range 2 to 5 writes bytes 2, 3 and 4,
        // while 0 to 7 throws.
        Preconditions.checkPositionIndex(Ints.checkedCast(endIndex), this.length);
        out.write(this.bytes, Ints.checkedCast(startIndex), Ints.checkedCast(endIndex - startIndex));
    }
}
