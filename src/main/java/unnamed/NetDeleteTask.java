/*
 * Network job with a target string and a list of sources, built with false for Job's constructor
 * flag. Target is null until set. The list is created empty, has no setter, and getSources returns
 * it live.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Files and directories are deleted.
 */
public class NetDeleteTask extends NetTask {
    private String target;
    private final List<String> sources = new ArrayList<String>();

    public NetDeleteTask() {
        super(false);
    }

    @Override
    public void accept(ActionVisitor visitor) {
        visitor.visit(this);
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public List<String> getSources() {
        return sources;
    }
}
