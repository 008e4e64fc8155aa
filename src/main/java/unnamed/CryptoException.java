package unnamed;

/**
 * Checked base for crypto failures, which InvalidCipherException extends.
 */
public class CryptoException extends Exception {

	/** base constructor. */
	public CryptoException() {
	}

	/**
	 * create a CryptoException with the given message.
	 *
	 * @param message the message to be carried with the exception.
	 */
	public CryptoException(String message) {
		super(message);
	}

	/*
	 * implementation of getCause().
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}

	private Throwable cause;
}
