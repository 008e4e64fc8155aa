package unnamed;

/**
 * Incremental processor that is initialised with parameters, fed with data
 * and finished into an output buffer.
 */
public interface StreamCipher {

	/**
	 * Initialise with the given parameters.
	 *
	 * @param params the key and other data required.
	 * @exception IllegalArgumentException if the params argument is
	 * inappropriate.
	 */
	void init(CipherParameters params) throws IllegalArgumentException;

	/**
	 * Return the block size in bytes.
	 *
	 * @return the block size in bytes.
	 */
	int getBlockSize();

	/**
	 * Finish processing and write the result into out.
	 *
	 * @param out the output buffer the result goes into.
	 * @param outOff the offset into the output byte array the result starts at.
	 * @exception DataLengthException if the output buffer is too small.
	 */
	int doFinal(byte[] out, int outOff) throws DataLengthException, IllegalStateException;

	/**
	 * Process a block of bytes from in.
	 *
	 * @param in the input byte array.
	 * @param inOff the offset into the in array where the data to be processed starts.
	 * @param len the number of bytes to be processed.
	 * @exception DataLengthException if there isn't enough data in in.
	 */
	void update(byte[] in, int inOff, int len) throws DataLengthException, IllegalStateException;
}
