/*
 * An event carrying one path, delivered to the visitor's PathEvent overload.
 */
package unnamed;

public class PathEvent extends Event {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}
}
