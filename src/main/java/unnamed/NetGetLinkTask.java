/*
 * Network job with a target and a path. Target starts as "" and stays non-null because its setter
 * maps null to "". Path has no such guard.
 */
package unnamed;

public class NetGetLinkTask extends NetTask {

    private String target;
    private String path;

    public NetGetLinkTask() {
        super(false);
        target = "";
    }

    @Override
    public void accept(ActionVisitor visitor) {
        visitor.visit(this);
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        // For example, setTarget(null) leaves target as "".
        this.target = target != null ? target : "";
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
