// Stand-in for part of the Ogury Presage SDK that the in-tree io.presage classes call: only the members called; it has no adverts and makes no network traffic.
package unnamed;

/** Holds no adverts: getAdvert always answers null. */
public class AdvertManager {
    private static final AdvertManager INSTANCE = new AdvertManager();

    public static AdvertManager getInstance() {
        return INSTANCE;
    }

    public Advert getAdvert(String advertId) {
        return null;
    }
}
