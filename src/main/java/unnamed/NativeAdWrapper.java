package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;

/**
 * Base for per-network native ad adapters. Text and image assets, the click URL and the showing
 * time are forwarded to nativeAd; subclasses supply load and render.
 */
public abstract class NativeAdWrapper {

    /**
     * Guards impressionsSent, so a value set through the setter on one thread is seen by readers
     * on another.
     */
    private final Object impressionLock = new Object();

    private boolean impressionsSent;

    /**
     * Stays false unless a subclass reports its own privacy icon.
     */
    private boolean hasPrivacyIcon = false;

    protected AdClientNativeAd nativeAd;

    /**
     * Initialize the NativeAdWrapper
     */
    public NativeAdWrapper(@NonNull Context context, @NonNull AdClientNativeAd nativeAd)
            throws Exception {
        this.nativeAd = nativeAd;
    }

    /**
     * Pause this ad. Subclasses can override this; does nothing by default.
     */
    public void pause() {

    }

    /**
     * Resume this ad from pausing. Subclasses can override this; does nothing by default.
     */
    public void resume() {

    }

    /**
     * Destroy this ad. Subclasses can override this to clean up any resources.
     */
    public void destroy() {

    }

    public void addTextAsset(String type, String text) {
        nativeAd.addTextAsset(type, text);
    }

    public void addImageAsset(String type, AssetImage image) {
        nativeAd.addImageAsset(type, image);
    }

    public void setClickUrl(String clickUrl) {
        nativeAd.setClickUrl(clickUrl);
    }

    /**
     * Package-private, so only classes in this package can point the wrapper at another ad.
     */
    void setNativeAd(AdClientNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public AdClientNativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * load - called to load the ad of the support network.
     * Any exception thrown is reported as a failure to prepare the native ad.
     */
    public abstract void load(@NonNull Context context) throws Exception;

    /**
     * Renders the ad into the given view.
     */
    public void renderViewBySupportNetwork(@NonNull AdClientNativeAdView container) {
        render(container);
    }

    /**
     * render - inserts the ad information into the given view.
     */
    protected abstract void render(@NonNull AdClientNativeAdView container);

    /**
     * Sends the impressions of the support network. Does nothing by default.
     */
    public synchronized void sendImpressionsFromSupportNetwork(@NonNull AdClientNativeAdView container) {

    }

    /**
     * Whether to wait for the support network to report the minimal showing time.
     */
    public abstract boolean waitForShowedMinimalTimeFromSupportNetwork();

    /**
     * Ad subclasses should call this when the minimum view time for this ad passes
     * when waitForShowedMinimalTimeFromSupportNetwork called.
     */
    public void setShowedMinimalTimeFromSupportNetwork(boolean minimalTime) {
        nativeAd.setShowedMinimalTime(minimalTime);
    }

    /**
     * Ad subclasses should call this when the required impressions for this ad are sent (or no
     * impressions configured).
     */
    public void setImpressionsSentBySupportNetwork(boolean impressionsSent) {
        synchronized (impressionLock) {
            this.impressionsSent = impressionsSent;
        }
    }

    /**
     * Tells whether the impressions have been sent by the support network.
     */
    public boolean isImpressionsSentBySupportNetwork() {
        synchronized (impressionLock) {
            return impressionsSent;
        }
    }

    /**
     * Tells whether the clicks are sent by the support network; true when there is no native ad.
     */
    public boolean isClicksSentBySupportNetwork() {
        return nativeAd == null || nativeAd.isClicksSentBySupportNetwork();
    }

    public void setClicksSentBySupportNetwork(boolean isClicksSent) {
        // Ignored when there is no native ad, matching the getter's default of true.
        if (nativeAd != null) {
            nativeAd.setClicksSentBySupportNetwork(isClicksSent);
        }
    }

    protected void setSupportNetworkHasPrivacyIcon(boolean hasPrivacyIcon) {
        this.hasPrivacyIcon = hasPrivacyIcon;
    }

    public boolean isHasSupportNetworkPrivacyIcon() {
        return hasPrivacyIcon;
    }

    /**
     * Default true; when a subclass returns false, NativeAdLoader2 fails the ad at level Log.ERROR
     * with ERROR_002 instead of loading it.
     */
    public boolean isRequiredViewsPresent() {
        return true;
    }

}
