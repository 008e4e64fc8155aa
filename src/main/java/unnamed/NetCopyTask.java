/*
 * Network copy job, built with true for Job's constructor flag. It holds integer source and target
 * ids, a sourcePath string, a target string and a list of source entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class NetCopyTask extends NetTask {

    /**
     * Both ids default to 0, so an id that was never set cannot be told apart from an explicit 0.
     */
    private int sourceId;
    private int targetId;
    private String sourcePath;
    private String target;
    private final List<String> sources = new ArrayList<String>();

    public NetCopyTask() {
        super(true);
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Live list with no setter, filled by mutating the returned list. The sourcePath field is
     * separate from it.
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
