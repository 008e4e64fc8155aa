package unnamed;

/**
 * Unchecked. It is thrown when an input or output buffer is too short.
 */
public class DataLengthException extends CryptoRuntimeException {

	/**
	 * Base constructor.
	 */
	public DataLengthException() {
	}

	/**
	 * Create a DataLengthException with the given message.
	 *
	 * @param message the message to be carried with the exception.
	 */
	public DataLengthException(String message) {
		super(message);
	}
}
