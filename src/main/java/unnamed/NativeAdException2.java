/*
 * Subclass of NativeAdException that only passes its constructor arguments to the parent.
 */
package unnamed;

public class NativeAdException2 extends NativeAdException {
	public NativeAdException2() {
		super();
	}

	public NativeAdException2(Throwable throwable) {
		super(throwable);
	}

}
