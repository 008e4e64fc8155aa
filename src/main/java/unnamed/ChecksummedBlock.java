/*
 * Appends an Adler-32 checksum to content: the output is a ContentBlock frame around the content,
 * followed by the checksum's four big-endian bytes. writeRange buffers the whole content to
 * compute the checksum, then writes the requested slice of the framed result, even when only a few
 * bytes are asked for. size() builds the same layout with checksum 0, since every int takes four
 * bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;

import com.google.common.primitives.Ints;

public class ChecksummedBlock
    implements RangeWritable
{
    //-----------------------------------------------------------------------------------------------------------------
    private final RangeWritable content;

    //-----------------------------------------------------------------------------------------------------------------
    public ChecksummedBlock(RangeWritable content)
    {
        this.content = content;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public long size()
    {
        return withChecksum(this.content, 0).size();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void writeRange(OutputStream out, long startIndex, long endIndex)
            throws IOException
    {
        // Content larger than int range throws from checkedCast.
        int contentSize = Ints.checkedCast(this.content.size());
        ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream(contentSize);
        Adler32 adler32 = new Adler32();

        // The checksum covers only the content bytes, not the length prefix or the trailing zero.
        // The exposed buffer is exactly contentSize long only if the content writes exactly its
        // size() bytes.
        this.content.writeRange(new CheckedOutputStream(baos, adler32), 0, contentSize);

        // The int cast keeps all 32 bits of the Adler value; e.g. 0x01020304 is written as bytes
        // 01 02 03 04.
        withChecksum(new BytesWritable(baos.getBuffer()), (int) adler32.getValue()).writeRange(out, startIndex, endIndex);
    }

    //-----------------------------------------------------------------------------------------------------------------
    private static RangeWritable withChecksum(RangeWritable content, int checksum)
    {
        return new CompositeWritable(new ContentBlock(content), new BytesWritable(Ints.toByteArray(checksum)));
    }
}
