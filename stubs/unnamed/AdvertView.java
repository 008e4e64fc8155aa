// Stand-in for part of the Ogury Presage SDK that the in-tree io.presage classes call: only the members called; it has no adverts and makes no network traffic.
package unnamed;

public class AdvertView {
    public ActivityListener listener;
}
