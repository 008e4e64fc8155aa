/*
 * Concatenates RangeWritables into one and writes any byte range of the whole. Parts sit in a
 * TreeMap keyed by each part's end offset in the concatenation, so writeRange finds the first
 * relevant part with tailMap and walks forward, translating the range into each part's own
 * offsets. Sizes are read once at append, so a part whose size changes later breaks the offsets.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import com.google.common.collect.Maps;

public class CompositeWritable
    implements RangeWritable
{
    //-----------------------------------------------------------------------------------------------------------------
    private final TreeMap<Long, RangeWritable> parts = Maps.newTreeMap();

    //-----------------------------------------------------------------------------------------------------------------
    private long totalSize;

    //-----------------------------------------------------------------------------------------------------------------
    public CompositeWritable(RangeWritable... writables)
    {
        for (RangeWritable w : writables)
        {
            append(w);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void append(RangeWritable w)
    {
        // Empty parts are skipped, which keeps keys strictly increasing; a put with a repeated key
        // would replace the earlier part.
        long size = w.size();
        if (size > 0)
        {
            parts.put(totalSize += size, w);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public long size()
    {
        return this.totalSize;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void writeRange(OutputStream out, long targetStartIndex, long targetEndIndex)
        throws IOException
    {
        // tailMap also includes a part ending exactly at the start; that part yields an empty
        // slice and is passed over.
        for (Map.Entry<Long, RangeWritable> entry : this.parts.tailMap(targetStartIndex).entrySet())
        {
            RangeWritable w = entry.getValue();
            long partSize = w.size();
            long partEndIndex = entry.getKey();
            long partStartIndex = partEndIndex - partSize;

            // Example with parts keyed 3 and 8 and range 2 to 6: the first part writes its bytes 2
            // to 3, the second its bytes 0 to 3, and since 6 is at most 8 the loop ends there.
            long partTargetStartIndex = Math.max(targetStartIndex - partStartIndex, 0);
            long partTargetEndIndex = partSize - Math.max(partEndIndex - targetEndIndex, 0);

            if (partTargetStartIndex < partTargetEndIndex)
            {
                w.writeRange(out, partTargetStartIndex, partTargetEndIndex);
            }
            else if (partTargetStartIndex > partTargetEndIndex)
            {
                // Happens only when the requested start lies after the requested end.
                throw new IllegalArgumentException();
            }

            // Stops at the part that holds the last requested byte.
            if (targetEndIndex <= partEndIndex)
            {
                return;
            }
        }

        // Reached when the range extends past totalSize.
        throw new IllegalArgumentException();
    }
}
