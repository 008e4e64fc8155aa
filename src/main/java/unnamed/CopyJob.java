/*
 * Holds one copy job's source paths and target. The source list is filled in place, and accept
 * hands the job to the visitor's CopyJob overload.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CopyJob extends Job {
	private String target;
	private final List<String> sources = new ArrayList<>();

	public CopyJob() {
		super(true);
	}

	public List<String> getSources() {
		return sources;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public void accept(ActionVisitor visitor) {
		visitor.visit(this);
	}
}
