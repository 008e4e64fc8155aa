package unnamed;

import android.location.Location;

/**
 * Process-wide state shared by the network adapters: the last known device location, used for
 * targeting when the request carries none.
 */
public class AppState {

    private static final AppState INSTANCE = new AppState();

    private volatile Location location;

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    public Location getLocation() {
        return location;
    }
}
