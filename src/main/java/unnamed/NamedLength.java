/*
 * Name paired with a length.
 */
package unnamed;

public abstract class NamedLength {
	public abstract String getName();

	public abstract long getLength();
}
