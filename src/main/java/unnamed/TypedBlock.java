/*
 * Prefixes a ChecksummedBlock with a varint type tag: 1 for a plain block, 2 or 3 for one carrying
 * a set or cleared flag.
 */
package unnamed;

public class TypedBlock
    extends CompositeWritable
{
    /**
     * Private, so tags come only from the two factories.
     */
    private TypedBlock(long type, RangeWritable content)
    {
        super(new VarintBytes(type), content);
    }

    public static TypedBlock of(ChecksummedBlock content)
    {
        return new TypedBlock(1, content);
    }

    public static TypedBlock ofFlag(boolean isSet, ChecksummedBlock content)
    {
        return new TypedBlock(isSet ? 2 : 3, content);
    }
}
