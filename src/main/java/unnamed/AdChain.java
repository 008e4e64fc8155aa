/*
 * Turns a server JSON object into an ordered list of chain entries, one per element of its
 * RESPONSE_CHAIN array, and gives access to the first and last entry. parse is the entry point: it
 * wraps the private constructor, which builds each ChainEntry in array order, and turns any JSON
 * error into a log line and a null result. Callers must check for null, and for an empty chain
 * before calling first or last.
 */
package unnamed;

import com.nordenor.android.sdk.util.AdClientLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdChain {

  private List<ChainEntry> entries;
  private JSONArray responseChain;

  /**
   * A missing RESPONSE_CHAIN key, or an element that is not an object, throws JSONException and
   * aborts the whole chain.
   */
  private AdChain(JSONObject jsonData) throws JSONException {
    responseChain = jsonData.getJSONArray("RESPONSE_CHAIN");
    entries = new ArrayList<>(responseChain.length());
    for (int i = 0; i < responseChain.length(); i++) {
      JSONObject o = responseChain.getJSONObject(i);
      entries.add(new ChainEntry(o));
    }
  }

  public static AdChain parse(JSONObject jsonData) {
    AdChain adChain = null;
    try {
      adChain = new AdChain(jsonData);
    } catch (JSONException e) {
      AdClientLog.e("AdClientSDK", e.getMessage(), null);
    }
    return adChain;
  }

  public ChainEntry first() {
    return entries.get(0);
  }

  /**
   * Example: with 3 entries this reads index 2. With one entry both branches give 0, and on an
   * empty list both first and last throw IndexOutOfBoundsException.
   */
  public ChainEntry last() {
    return entries.get(entries.size() > 1 ? entries.size() - 1 : 0);
  }

  public static class ChainEntry {
    private BannerType bannerType;
    private String country;
    private String adNetwork;
    private String adApiNetwork;
    private int campaignId;
    private int bannerId;
    private int placementId;
    private JSONObject adNetworkParameters;
    private JSONObject adApiNetworkParameters;

    /**
     * Required keys use getInt and getString, which throw JSONException when a key is absent and
     * so fail the whole chain. Network names and parameter objects are optional and stay null when
     * missing.
     */
    public ChainEntry(JSONObject jsonData) throws JSONException {
      this.campaignId = jsonData.getInt("CAMPAIGN_ID");
      // valueOf throws IllegalArgumentException for an unknown banner type name, and parse catches
      // only JSONException.
      this.bannerType = BannerType.valueOf(jsonData.getString("BANNER_TYPE"));
      this.country = jsonData.getString("COUNTRY");
      this.bannerId = jsonData.getInt("BANNER_ID");
      this.placementId = jsonData.getInt("PLACEMENT_ID");
      this.adNetwork = jsonData.optString("AD_NETWORK", null);
      this.adApiNetwork = jsonData.optString("AD_API_NETWORK", null);
      this.adNetworkParameters = jsonData.optJSONObject("AD_NETWORK_PARAMETERS");
      this.adApiNetworkParameters = jsonData.optJSONObject("AD_API_NETWORK_PARAMETERS");
    }

    public BannerType getBannerType() {
      return bannerType;
    }

    public int getBannerId() {
      return bannerId;
    }


    public String getAdNetwork() {
      return adNetwork;
    }

    public JSONObject getAdNetworkParameters() {
      return adNetworkParameters;
    }

    public String getAdApiNetwork() {
      return adApiNetwork;
    }
  }
}
