/*
 * Holds the paths one delete job targets, in a mutable list that JobJsonCodec fills in place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DeleteJob extends Job {
	private final List<String> targets = new ArrayList<>();

	public DeleteJob() {
		super(true);
	}

	public List<String> getTargets() {
		return targets;
	}

	@Override
	public void accept(ActionVisitor visitor) {
		visitor.visit(this);
	}
}
