/*
 * Network job with a target and a path. Only target is preset to "" here, so getPath returns null
 * until setPath is called.
 */
package unnamed;

public class NetGetAccountNameTask extends NetTask {

    private String target;
    private String path;

    public NetGetAccountNameTask() {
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
        this.target = target;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
