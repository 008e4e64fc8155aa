/*
 * Unchecked exception that carries a ZipErrorCode; the one-argument constructor uses that code's
 * enum name as its message.
 */
package unnamed;

public class ArchiveStateException extends RuntimeException {

	private final ZipErrorCode state;

	public ArchiveStateException(String detailMessage, ZipErrorCode state) {
		super(detailMessage);
		this.state = state;
	}

	public ArchiveStateException(ZipErrorCode state) {
		this(state.name(), state);
	}

	public ZipErrorCode getState() {
		return state;
	}
}
