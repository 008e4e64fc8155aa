/*
 * Job carrying one path to list, built with false for Job's constructor flag. Path is null until
 * set.
 */
package unnamed;

public class ListTask extends Job {

    private String path;

    public ListTask() {
        super(false);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void accept(ActionVisitor visitor) {
        visitor.visit(this);
    }
}
