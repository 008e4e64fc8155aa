/*
 * Holds a static action id, starting at 0, that tracking URLs read through getActionId.
 */
package unnamed;

public class ActionIdHolder {
	
	private static final String TAG = ActionIdHolder.class.getSimpleName();
	
    private static long actionId = 0;
 
    public static long getActionId(){
    	return actionId;
    }
}
