package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class BytesWritable
    implements RangeWritable
{
    //-----------------------------------------------------------------------------------------------------------------
    private final byte[] bytes;

    /**
     * Can be less than bytes.length, so an unused tail of the array is left out.
     */
    private final int length;

    //-----------------------------------------------------------------------------------------------------------------
    public BytesWritable(byte[] bytes, int length)
    {
        // The array is held, not copied, so later changes to it show through.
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
        Preconditions.b(Ints.a(endIndex), this.length);
        // Writes endIndex - startIndex bytes starting at startIndex; range [2,5) writes bytes 2, 3
        // and 4.
        out.write(this.bytes, Ints.a(startIndex), Ints.a(endIndex - startIndex));
    }
}
