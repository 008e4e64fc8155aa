/*
 * Network job with no fields of its own. Its type and inherited taskId are all the visitor
 * receives.
 */
package unnamed;

public class NetListTask extends NetTask{


    public NetListTask() {
        super(false);
    }

    @Override
    public void accept(ActionVisitor visitor) {
        visitor.visit(this);
    }
}
