/*
 * Count of names plus lookup by position.
 */
package unnamed;

public abstract class NameTable {

	public abstract int getCount();

	public abstract String getNameAt(long position);
}
