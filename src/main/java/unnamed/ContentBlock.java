/*
 * Frames content as a varint of its length, the content itself, then a zero varint; sizeWithHeader
 * gives the same total without building the frame, e.g. 100 bytes of content take 2 + 100 + 1 =
 * 103.
 */
package unnamed;

public class ContentBlock
    extends CompositeWritable
{
    public ContentBlock(RangeWritable content)
    {
        super(new VarintBytes(content.size()), content, VarintBytes.ZERO_VALUE);
    }

    public static long sizeWithHeader(long contentSize)
    {
        return SignedVarInt.sizeOf(contentSize) + contentSize + VarintBytes.ZERO_VALUE.size();
    }
}
