// Stand-in for the Massive Impact SDK: only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package massiveimpact.android.sdk;

public class AdResponse {
}
