package unnamed;

/**
 * Checked, unlike DataLengthException, so callers must catch or declare it.
 */
public class InvalidCipherException extends CryptoException {

	/**
	 * Base constructor.
	 */
	public InvalidCipherException() {
	}

	/**
	 * Create a InvalidCipherException with the given message.
	 *
	 * @param message the message to be carried with the exception.
	 */
	public InvalidCipherException(String message) {
		super(message);
	}
}
