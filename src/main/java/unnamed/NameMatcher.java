/*
 * Named predicate over names.
 */
package unnamed;

public abstract class NameMatcher {
	public abstract String getName();

	public abstract boolean matches(String name);
}
