/*
 * Network job with a path and a target, built with false for Job's constructor flag. Both strings
 * stay null until their setters are called.
 */
package unnamed;

public class NetCreateDirTask extends NetTask {

    private String path;
    private String target;

    public NetCreateDirTask() {
        super(false);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
