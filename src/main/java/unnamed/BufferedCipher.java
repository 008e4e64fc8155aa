package unnamed;

/**
 * The base interface for implementations of algorithms capable of
 * operating on a data stream in a block by block manner.
 */
public interface BufferedCipher {

	/**
	 * Initialize the cipher.
	 *
	 * @param forEncryption if true the cipher is initialised for encryption,
	 * if false for decryption.
	 * @param params the key and other data required by the cipher.
	 * @exception IllegalArgumentException if the params argument is
	 * inappropriate.
	 */
	void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException;

	/**
	 * Return the blocksize for the underlying cipher.
	 *
	 * @return the blocksize for the underlying cipher.
	 */
	int getBlockSize();

	/**
	 * Process one block of input from the array in and write it to
	 * the out array.
	 *
	 * @param in the array containing the input data.
	 * @param inOff offset into the in array the data starts at.
	 * @param out the array the output data will be copied into.
	 * @param outOff the offset into the out array the output will start at.
	 * @exception DataLengthException if there isn't enough data in in, or
	 * space in out.
	 * @exception IllegalStateException if the cipher isn't initialised.
	 * @return the number of bytes processed and produced.
	 */
	int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException;

	/**
	 * Reset the cipher.
	 */
	void reset();
}
