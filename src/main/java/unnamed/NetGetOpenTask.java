/*
 * Network job with a source, target and path. All three are preset to "" so they read as empty
 * rather than null. The plain setters store any value as given, null included, so the "" default
 * only holds until a setter runs.
 */
package unnamed;

public class NetGetOpenTask extends NetTask {

    private String source;
    private String target;
    private String path;

    public NetGetOpenTask() {
        super(false);
        source = "";
        target = "";
        path = "";
    }

    @Override
    public void accept(ActionVisitor visitor) {
        visitor.visit(this);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
