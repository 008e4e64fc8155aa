// Stand-in for part of the Ogury Presage SDK that the in-tree io.presage classes call: only the members called; it has no adverts and makes no network traffic.
package unnamed;

import android.util.Log;

public class Logger3 {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
