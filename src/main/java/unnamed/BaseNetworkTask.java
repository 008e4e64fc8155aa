/*
 * Abstract NetworkSession base that passes thread, context and settings straight to the parent and
 * always reports resume as supported.
 */
package unnamed;

import android.content.Context;

public abstract class BaseNetworkTask extends NetworkSession {
    
    public BaseNetworkTask(ExecutionThread executionThread, Context context, NetworkSettings settings) {
         super(executionThread, context, settings);
    }

    @Override
    public boolean supportsResume() {
        return true;
    }

}
