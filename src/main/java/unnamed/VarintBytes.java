/*
 * Bytes of one value's SignedVarInt encoding.
 */
package unnamed;

public class VarintBytes
    extends BytesWritable
{
    /**
     * Null encodes as the single byte 0x01 and zero as 0x00.
     */
    public static final VarintBytes NULL_VALUE = new VarintBytes(null);

    public static final VarintBytes ZERO_VALUE = new VarintBytes(0L);

    public VarintBytes(Long value)
    {
        super(SignedVarInt.toBytes(value));
    }
}
