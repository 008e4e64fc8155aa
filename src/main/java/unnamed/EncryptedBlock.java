/*
 * Writes a TypedBlock in encrypted form: a zero varint, then a ContentBlock around the bytes
 * VolumeCipher.process returns for the whole plaintext at this block's offset. Every writeRange
 * buffers and encrypts the full block, even for a short range, then slices the framed result.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import com.google.common.primitives.Ints;

public class EncryptedBlock
    implements RangeWritable
{
    //-----------------------------------------------------------------------------------------------------------------
    private static final VarintBytes ZERO_VALUE_BYTES = new VarintBytes(0L);

    //-----------------------------------------------------------------------------------------------------------------
    private final VolumeCipher cipher;

    private final long offset;

    private final TypedBlock block;

    //-----------------------------------------------------------------------------------------------------------------
    public EncryptedBlock(VolumeCipher cipher, long offset, TypedBlock block)
    {
        this.cipher = cipher;
        this.offset = offset;
        this.block = block;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public long size()
    {
        // Counts the processed bytes as the plaintext size plus 16, so the framing lines up only
        // if process returns that many. Example: a 100-byte block gives 1 + 2 + 116 + 1 = 120.
        return ZERO_VALUE_BYTES.size() + ContentBlock.sizeWithHeader(block.size() + 16L);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void writeRange(OutputStream out, long startIndex, long endIndex)
            throws IOException
    {
        long plaintextSize = this.block.size();
        // Capacity equals the plaintext size, so the exposed buffer is exactly the plaintext when
        // the block writes its size() bytes.
        ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream(Ints.checkedCast(plaintextSize));
        this.block.writeRange(baos, 0, plaintextSize);
        RangeWritable content = new BytesWritable(this.cipher.process(true, this.offset, baos.getBuffer()));
        // Same order as size(): the zero varint, then the framed ciphertext.
        new CompositeWritable(ZERO_VALUE_BYTES, new ContentBlock(content)).writeRange(out, startIndex, endIndex);
    }
}
