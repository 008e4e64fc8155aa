/*
 * Network job with a source, target and path. All three stay null until set, unlike
 * NetGetOpenTask, which presets the same three fields to "".
 */
package unnamed;

public class NetRenameTask extends NetTask {
    private String source;
    private String target;
    private String path;
    
    public NetRenameTask() {
        super(false);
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
