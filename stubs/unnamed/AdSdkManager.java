// Stand-in for the Ogury Presage SDK's manager (AdSdkManager), which the in-tree io.presage
// receivers call: only the members called; it serves no ads and makes no network traffic.
package unnamed;

public class AdSdkManager {

    private static AdSdkManager instance;

    private final SdkSettings settings = new SdkSettings();

    private String presageKey;

    public static synchronized AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
        }
        return instance;
    }

    public SdkSettings getSettings() {
        return settings;
    }

    /** Remembers the key the notification names; nothing else happens. */
    public void notifySdk(String presageKey) {
        this.presageKey = presageKey;
    }
}
