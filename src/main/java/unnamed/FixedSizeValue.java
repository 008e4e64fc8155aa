/*
 * Reserves a fixed number of bytes for a varint value that can be set, or replaced, after layout;
 * setValue pads the encoding to that width.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import com.google.common.base.Preconditions;

public class FixedSizeValue
    implements RangeWritable
{
    private final int size;

    private BytesWritable encoded;

    public FixedSizeValue(int size)
    {
        this.size = size;
    }

    public void setValue(Long value)
    {
        // Throws IllegalArgumentException when the value's encoding is longer than size. Null is
        // accepted: with size 2 it becomes 0x81 0x00.
        this.encoded = new BytesWritable(SignedVarInt.toBytesPadded(value, this.size));
    }

    @Override
    public long size()
    {
        // Reported even before any value has been set.
        return this.size;
    }

    @Override
    public void writeRange(OutputStream out, long startIndex, long endIndex)
        throws IOException
    {
        Preconditions.checkNotNull(this.encoded, "No value").writeRange(out, startIndex, endIndex);
    }
}
