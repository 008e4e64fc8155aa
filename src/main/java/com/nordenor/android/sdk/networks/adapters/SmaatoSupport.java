/*
 * Builds Smaato SDK ads from ad-network settings parsed out of a JSON config. The constructor
 * reads the publisher and adspace ids as ints and picks an InterstitialType, which defaults to
 * INTERSTITIAL. getProvidedView maps the requested AdType to a Smaato AdDimension, configures a
 * BannerView, attaches listeners, starts an asynchronous load and returns the banner wrapped for
 * destruction. getProvidedInterstitial hands off to the chosen enum constant, which creates an
 * Interstitial or a Video, configures and loads it the same way, and returns a wrapper whose
 * showAd displays it. setTargetingParamsToUserSettings copies targeting data into the SDK request
 * for all three ad kinds.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.AdDimension;
import com.smaato.soma.BannerView;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.video.Video;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdNetwork;
import unnamed.AdNetworkAdapter;
import unnamed.AppState;
import unnamed.ConfigKey;
import unnamed.ProvidedInterstitial;
import unnamed.SmaatoAdListener;
import unnamed.SmaatoInterstitialAdapter;
import unnamed.SmaatoVideoAdListener;
import unnamed.ViewAdWrapper;

public class SmaatoSupport extends AdNetworkAdapter implements com.nordenor.android.sdk.networks.AdNetworkSupport {

    /**
     * Maps supported banner formats to Smaato dimensions. It is filled again on every
     * getProvidedView call with the same five entries, so repeated calls leave it unchanged. Types
     * not in the map get no view.
     */
    private final Map<AdType, AdDimension> smaatoMappings = new HashMap<AdType, AdDimension>();

    /**
     * Parsed once at construction and copied into the settings of every banner, interstitial and
     * video built here.
     */
    private final int publisherId;

    private final int adspaseId;

    /**
     * Fixed at construction. It decides whether getProvidedInterstitial builds an Interstitial or
     * a Video.
     */
    private InterstitialType interstitialType;

    public SmaatoSupport(AdNetwork adNetwork, JSONObject jsonResponse) throws JSONException {
        super(adNetwork);
        // Integer.parseInt throws NumberFormatException for a non-numeric value such as "12ab".
        // Construction then fails instead of falling back to a default.
        publisherId = Integer.parseInt(getAdNetworkParameter(jsonResponse, ConfigKey.PUBLISHER_ID));
        adspaseId = Integer.parseInt(getAdNetworkParameter(jsonResponse, ConfigKey.ADSPASE_ID));
        // valueOf is case-sensitive and throws IllegalArgumentException for any name other than
        // INTERSTITIAL or VIDEO. A missing key falls back to INTERSTITIAL.
        interstitialType = InterstitialType.valueOf(optAdNetworkParameter(jsonResponse, "SMAATO_INTERSTITIAL_TYPE",
                InterstitialType.INTERSTITIAL.name()));
    }

    /**
     * For com.nordenor.android.sdk.type.AdNetwork.SMAATO, which passes the whole response chain
     * entry: the network parameters are its AD_NETWORK_PARAMETERS.
     */
    public SmaatoSupport(JSONObject data) throws JSONException {
        // getJSONObject throws JSONException when the entry has no AD_NETWORK_PARAMETERS object.
        this(AdNetwork.SMAATO, data.getJSONObject("AD_NETWORK_PARAMETERS"));
    }

    /**
     * Returns the fallback when the key is absent, so the setting is optional.
     */
    private static String optAdNetworkParameter(JSONObject jsonResponse, String name, String fallback) throws JSONException {
        return jsonResponse.optString(name, fallback);
    }

    /**
     * Returns the VIEW_BACKGROUND value only if it is an Integer. A missing entry, a null or a
     * non-Integer value (the cast's ClassCastException is caught) all give Color.BLACK.
     */
    private static int getBackgroundColor(Map<ParamsType, Object> paramsMap) {
        Integer bgColor = null;
        try {
            bgColor = (Integer) paramsMap.get(ParamsType.VIEW_BACKGROUND);
        } catch (Exception e) {
            // no integer in map
        }
        return bgColor != null ? bgColor : Color.BLACK;
    }

    /**
     * Copies only the targeting fields that are present, so the SDK defaults stay in place for the
     * rest. With no TargetingParams at all, only the app-wide location is applied.
     */
    private static void setTargetingParamsToUserSettings(UserSettings userSettings, TargetingParams targetingParams) {
        if (targetingParams != null) {
            // An age of zero or below counts as unset.
            if (targetingParams.getAge() > 0) {
                userSettings.setAge(targetingParams.getAge());
            }
            if (targetingParams.getGender() != null) {
                // Any gender value other than MALE is sent as FEMALE.
                userSettings.setUserGender(targetingParams.getGender() == Gender.MALE ? UserSettings.Gender.MALE
                        : UserSettings.Gender.FEMALE);
            }
            if (targetingParams.getCity() != null) {
                userSettings.setCity(targetingParams.getCity());
            }
            if (targetingParams.getRegion() != null) {
                userSettings.setRegion(targetingParams.getRegion());
            }
            // Unlike the other fields, the COPPA flag is always written, so false is sent
            // explicitly.
            userSettings.setCOPPA(targetingParams.isForChildren());
            // A location in the targeting params takes precedence over the one held in AppState.
            if (targetingParams.getLocation() != null) {
                userSettings.setLatitude(targetingParams.getLocation().getLatitude());
                userSettings.setLongitude(targetingParams.getLocation().getLongitude());
            } else if (AppState.getInstance().getLocation() != null) {
                userSettings.setLatitude(AppState.getInstance().getLocation().getLatitude());
                userSettings.setLongitude(AppState.getInstance().getLocation().getLongitude());
            }
            if (targetingParams.getKeywords() != null) {
                String separator = ",";
                // Joins the list into one comma-separated string, e.g. ["sport","news"] becomes
                // "sport,news". Search queries below are joined the same way.
                String result = TextUtils.join(separator, targetingParams.getKeywords());
                userSettings.setKeywordList(result);
            }
            if (targetingParams.getSearchQueries() != null) {
                String separator = ",";
                String result = TextUtils.join(separator, targetingParams.getSearchQueries());
                userSettings.setSearchQuery(result);
            }
        } else {
            if (AppState.getInstance().getLocation() != null) {
                userSettings.setLatitude(AppState.getInstance().getLocation().getLatitude());
                userSettings.setLongitude(AppState.getInstance().getLocation().getLongitude());
            }
        }

    }

    @Override
    public ViewAdWrapper getProvidedView(final Context context, final AdType adType,
                                         final AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        // Stays null when the ad type is unsupported, and that null is what the caller receives.
        ViewAdWrapper viewAdWrapper = null;
        smaatoMappings.put(AdType.BANNER_320X50, AdDimension.DEFAULT);
        smaatoMappings.put(AdType.BANNER_300X250, AdDimension.MEDIUMRECTANGLE);
        smaatoMappings.put(AdType.BANNER_468X60, AdDimension.NOT_SET);
        smaatoMappings.put(AdType.BANNER_728X90, AdDimension.LEADERBOARD);
        smaatoMappings.put(AdType.BANNER_120X600, AdDimension.SKYSCRAPER);
        AdDimension adDimension = smaatoMappings.get(adType);
        if (adDimension == null) {
            // No banner is built for an unsupported type such as an interstitial-only AdType. The
            // method then returns null.
            AdClientLog.e("AdClientSDK", "Smaato doesn't support specified format.", null);
        } else {
            final BannerView banner = new BannerView(context);
            banner.getAdSettings().setAdDimension(adDimension);
            // NOT_SET is the mapping for 468x60. It needs the size passed explicitly, here width
            // 468 and height 60 taken from the AdType.
            if (adDimension == AdDimension.NOT_SET) {
                banner.getAdSettings().setBannerHeight(adType.getHeight());
                banner.getAdSettings().setBannerWidth(adType.getWidth());
            }
            // The view is sized exactly to the ad format and centred when its parent is a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adType.getWidth(), adType.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            banner.setLayoutParams(params);
            banner.getAdSettings().setPublisherId(publisherId);
            banner.getAdSettings().setAdspaceId(adspaseId);
            banner.getAdSettings().setAdType(com.smaato.soma.AdType.ALL);
            banner.setBackgroundColor(getBackgroundColor(adClientView.getParamParser().getParams()));
            // With auto reload off, the banner shows only the ad requested by asyncLoadNewBanner
            // below.
            banner.setAutoReloadEnabled(false);
            // Targeting, the ids and the listeners are all set before the load starts, so the
            // request carries them and its result reaches the listener.
            setTargetingParamsToUserSettings(banner.getUserSettings(), adClientView.getParamParser().getTargetingParams());
            // One listener object receives both the ad events and the banner state changes, each
            // reported to adClientView.
            SmaatoAdListener listener = new SmaatoAdListener(adClientView);
            banner.addAdListener(listener);
            banner.setBannerStateListener(listener);
            // Loading is asynchronous: the wrapper is returned at once and success or failure
            // arrives later through the listener.
            banner.asyncLoadNewBanner();
            viewAdWrapper = new ViewAdWrapper(banner) {

                @Override
                public void destroy() {
                    // Destroying the wrapper releases the Smaato banner.
                    if (banner != null) {
                        banner.destroy();
                    }

                }
            };
        }
        return viewAdWrapper;
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(Context context, AbstractAdClientView adClientView)
            throws Exception {
        // Dispatches to the constant chosen in the constructor, passing the parsed ids.
        return interstitialType.start(context, adClientView, publisherId, adspaseId);
    }

    /**
     * Each constant builds one full-screen ad kind, configures its ids and targeting, starts
     * loading, and returns a ProvidedInterstitial whose showAd displays it once loaded.
     */
    public enum InterstitialType {
        INTERSTITIAL {

            @Override
            public ProvidedInterstitial start(final Context context, final AbstractAdClientView adClientView,
                                              final int publisherId, final int adSpaseId) throws Exception {
                final Interstitial interstitial = new Interstitial(context);
                // The listener is attached before loading, so load callbacks are reported to
                // adClientView.
                final SmaatoInterstitialAdapter listener = new SmaatoInterstitialAdapter(adClientView);
                interstitial.setInterstitialAdListener(listener);
                interstitial.getAdSettings().setPublisherId(publisherId);
                interstitial.getAdSettings().setAdspaceId(adSpaseId);
                setTargetingParamsToUserSettings(interstitial.getUserSettings(), adClientView.getParamParser()
                        .getTargetingParams());
                interstitial.asyncLoadNewBanner();

                return new ProvidedInterstitial(interstitial) {
                    @Override
                    public void showAd() {
                        // When there is no interstitial, the failure goes through the same
                        // listener that reports load failures.
                        if (interstitial != null) {
                            interstitial.show();
                        } else {
                            listener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                        }
                    }
                };
            }

        },

        VIDEO {

            @Override
            public ProvidedInterstitial start(final Context context, final AbstractAdClientView adClientView,
                                              final int publisherId, final int adSpasetId) throws Exception {
                // Set up the same way as INTERSTITIAL, except that events go through a VAST ad
                // listener on the Video object.
                final Video video = new Video(context);
                video.getAdSettings().setPublisherId(publisherId);
                video.getAdSettings().setAdspaceId(adSpasetId);
                setTargetingParamsToUserSettings(video.getUserSettings(), adClientView.getParamParser()
                        .getTargetingParams());
                final SmaatoVideoAdListener vastAdListener = new SmaatoVideoAdListener(adClientView);
                video.setVastAdListener(vastAdListener);
                video.asyncLoadNewBanner();

                return new ProvidedInterstitial(video) {
                    @Override
                    public void showAd() {
                        if (video != null) {
                            video.show();
                        } else {
                            vastAdListener.onFailedToReceiveAd(adClientView, "Error displaying video ad");
                        }
                    }
                };

            }
        };

        public abstract ProvidedInterstitial start(Context context, AbstractAdClientView adClientView, int publisherId,
                                                   int adspaceId) throws Exception;
    }


}
