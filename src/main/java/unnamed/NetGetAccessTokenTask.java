/*
 * Network job with a target and a path. Both start as "", so unset getters return empty strings.
 * The setters store null as given.
 */
package unnamed;

public class NetGetAccessTokenTask extends NetTask {

    private String target;
    private String path;

    public NetGetAccessTokenTask() {
        super(false);
        target = "";
        path = "";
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
