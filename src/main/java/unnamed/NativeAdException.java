package unnamed;

/**
 * Failure of the stand-alone native ad client.
 */
public class NativeAdException extends Exception {
	public NativeAdException() {
		super();
	}

	public NativeAdException(Throwable throwable) {
		super(throwable);
	}
}
