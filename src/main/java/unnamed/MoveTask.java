/*
 * Job moving several source paths to one target, built with true for Job's constructor flag.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MoveTask extends Job {

    private String target;
    private final List<String> sources = new ArrayList<String>();

    public MoveTask() {
        super(true);
    }

    /**
     * Returns the live list, not a copy. There is no setter, so callers add sources by mutating
     * it.
     */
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
