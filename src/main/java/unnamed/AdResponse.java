/*
 * Holds one parsed ad-server response: its type, version, error message, banner and placement ids,
 * ad network name and parameters, click URL, text and image assets keyed by asset name, and the
 * beacon URLs for tracking. ResponseParser2.toAdResponse fills every field except adNetwork and
 * nativeAdWrapper, which only have setters here. It is a plain mutable holder with no validation,
 * and getters return the stored references as they are.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public class AdResponse {
    /**
     * The raw JSON text is stored by ResponseParser2 but has no getter, so nothing in this class
     * reads it back.
     */
    @SuppressWarnings("unused")
    private String json;

    /**
     * Falls back to "unknown" when the server JSON has no "type" key.
     */
    private String responseType;
    private String version;
    /**
     * Null when the response has no "message" key.
     */
    private String errorMessage;

    /**
     * Both ids default to 0 when the JSON lacks them, so 0 can also mean the key was missing.
     */
    private int bannerId;
    private int placementId;

    /**
     * Taken from appNetwork.name in the JSON; the adNetwork field below is separate and is not set
     * by the parser.
     */
    private String adNetworkName;
    private AdNetwork adNetwork;
    private NativeAdWrapper nativeAdWrapper;
    private JSONObject adNetworkParams;

    private String clickUrl;

    /**
     * Keys are asset names such as "icon_img" and "main_img" for images and "title_asset" or
     * "cta_asset" for text, the same names NativeAdViewHolder uses to look up views.
     */
    private Map<String, AssetImage> imageAssets;
    private Map<String, String> textAssets;

    /**
     * Starts as a new bean, so getImpressionsTrackingBean returns non-null until a setter replaces
     * it.
     */
    private ImpressionTrackingBean impressionsTrackingBean = new ImpressionTrackingBean();

    /**
     * Package-private, so instances are built inside this package, as ResponseParser2 does.
     */
    AdResponse() {
    }

    public void setJson(final String jsonResponse) {
        this.json = jsonResponse;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(final String responseType) {
        this.responseType = responseType;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(final int bannerId) {
        this.bannerId = bannerId;
    }

    public int getPlacementId() {
        return placementId;
    }

    public void setPlacementId(final int placementId) {
        this.placementId = placementId;
    }

    public String getAdNetworkName() {
        return adNetworkName;
    }

    public void setAdNetworkName(final String supportAdNetworkName) {
        this.adNetworkName = supportAdNetworkName;
    }

    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(AdNetwork supportAdNetwork) {
        this.adNetwork = supportAdNetwork;
    }

    public NativeAdWrapper getNativeAdWrapper() {
        return nativeAdWrapper;
    }

    public void setNativeAdWrapper(final NativeAdWrapper nativeAdWrapper) {
        this.nativeAdWrapper = nativeAdWrapper;
    }

    public JSONObject getAdNetworkParams() {
        return adNetworkParams;
    }

    public void setAdNetworkParams(final JSONObject supportAdNetworkParams) {
        this.adNetworkParams = supportAdNetworkParams;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(final String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public Map<String, AssetImage> getImageAssets() {
        return imageAssets;
    }

    public void setImageAssets(final Map<String, AssetImage> imageAssets) {
        this.imageAssets = imageAssets;
    }

    public Map<String, String> getTextAssets() {
        return textAssets;
    }

    public void setTextAssets(final Map<String, String> textAssets) {
        this.textAssets = textAssets;
    }

    public ImpressionTrackingBean getImpressionsTrackingBean() {
        return impressionsTrackingBean;
    }

    public void setImpressionsTrackingBean(final ImpressionTrackingBean impressionsTrackingBean) {
        this.impressionsTrackingBean = impressionsTrackingBean;
    }
}
