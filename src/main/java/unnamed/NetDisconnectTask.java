/*
 * Network job with no fields of its own. Only its type and its inherited taskId reach the visitor.
 */
package unnamed;

public class NetDisconnectTask extends NetTask {
    public NetDisconnectTask() {
        super(false);
    }
    
    @Override
    public void accept(ActionVisitor visitor) {
        visitor.visit(this);
    }
}
