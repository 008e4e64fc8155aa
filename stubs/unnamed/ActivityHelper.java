// Stand-in for part of the Ogury Presage SDK that the in-tree io.presage classes call: only the members called; it has no adverts and makes no network traffic.
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface ActivityHelper {
    void prepare();

    View getView();

    ViewGroup.LayoutParams getLayoutParams();

    void pause(boolean finishing);

    void destroy();

    HelperType getType();
}
