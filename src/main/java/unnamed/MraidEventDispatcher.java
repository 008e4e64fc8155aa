/*
 * Fires MRAID events into an ad view by evaluating JavaScript through Util.evalJsCode. ERROR goes
 * to mraid.fireError and every other event to mraid.fireEvent, each receiving the event's name as
 * a single-quoted string.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.AbstractAdClientView;

public class MraidEventDispatcher {

    private AbstractAdClientView adClientView;

    public MraidEventDispatcher(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    public void fireEvent(MraidEvent event) {
        AdClientLog.d("AdClientSDK", "Firing event: " + event.getJsNotation());
        switch (event) {
            case ERROR:
                Util.evalJsCode(String.format("mraid.fireError('%s');", event.getJsNotation()), adClientView);
                break;
            // Also covers READY, the only other constant.
            default:
                Util.evalJsCode(String.format("mraid.fireEvent('%s');", event.getJsNotation()), adClientView);
        }
    }

}
