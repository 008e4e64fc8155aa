// Stand-in for part of the Ogury Presage SDK that the in-tree io.presage classes call: only the members called; it has no adverts and makes no network traffic.
package unnamed;

public class Advert {
    private final AdvertView advertView = new AdvertView();

    public Object getAdvertView() {
        return advertView;
    }

    public void trackEvent(String event) {
    }

    public void trackEvent(String event, String value) {
    }
}
