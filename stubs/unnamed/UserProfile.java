// Stand-in for part of the RenviZo ad SDK that the in-tree RenviZo views call: only the members called; it serves no ads and makes no network traffic.
package unnamed;

public class UserProfile {
}
