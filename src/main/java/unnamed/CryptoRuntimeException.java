package unnamed;

/**
 * unchecked exception thrown by the crypto classes.
 */
public class CryptoRuntimeException extends RuntimeException {

	/**
	 * Base constructor.
	 */
	public CryptoRuntimeException() {
	}

	/**
	 * create a CryptoRuntimeException with the given message.
	 *
	 * @param message the message to be carried with the exception.
	 */
	public CryptoRuntimeException(String message) {
		// Unchecked, so DataLengthException and other subclasses need no throws clause.
		super(message);
	}
}
