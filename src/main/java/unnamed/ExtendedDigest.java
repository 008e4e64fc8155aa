package unnamed;

/**
 * A digest that also reports the length of its internal buffer.
 */
public interface ExtendedDigest extends Digest {

	/**
	 * return the size in bytes of the internal buffer the digest applies it's compression
	 * function to.
	 *
	 * @return byte length of the digests internal buffer.
	 */
	int getByteLength();
}
