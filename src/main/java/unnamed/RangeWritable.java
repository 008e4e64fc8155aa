/*
 * A value of known size that can write any byte range of itself, with endIndex exclusive.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface RangeWritable
{
    long size();

    void writeRange(OutputStream out, long startIndex, long endIndex)
            throws IOException;
}
