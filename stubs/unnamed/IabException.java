// Stand-in for the Google Play in-app billing v3 helper utility (IabException); not a served library.
package unnamed;

/**
 * Thrown by the synchronous billing calls; carries the failed IabResult.
 */
public class IabException extends Exception {
	private final IabResult result;

	public IabException(IabResult result) {
		super(result.toString());
		this.result = result;
	}

	public IabResult getResult() {
		return result;
	}
}
