/*
 * Shared behaviour of the network adapters. Subclasses read their ids from a response entry's
 * AD_NETWORK_PARAMETERS object and build the network's view or interstitial. loadAd and
 * loadInterstitial call those builders and turn whatever they throw into a log line, a statistic
 * event and a null result. Unless a subclass overrides them, rewarded requests give null and
 * native requests throw.
 */
package com.nordenor.android.sdk.networks.adapters;

import android.content.Context;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.networks.AdNetworkSupport;
import com.nordenor.android.sdk.statistics.TypeStatistic;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdvertisingNetworkParameter;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.ViewWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NativeAdWrapper;
import unnamed.RewardedAdWrapper;

/**
 * Base of the ad network adapters: reads the network parameters of the server's response and
 * builds the network's banner or interstitial. A missing SDK class counts as ER001, any other
 * failure as ER002; both give null.
 */
public abstract class AbstractAdNetworkSupport implements AdNetworkSupport {

    /**
     * The network's parameter object (AD_NETWORK_PARAMETERS) of a response chain entry.
     */
    protected static JSONObject getAdNetworkParameters(JSONObject adNetwork) throws JSONException {
        return adNetwork.getJSONObject("AD_NETWORK_PARAMETERS");
    }

    protected String getAdNetworkParameter(JSONObject adNetwork, AdvertisingNetworkParameter parameter) throws JSONException {
        // getJSONObject and getString throw JSONException when the object or the key is missing,
        // so an adapter constructor fails instead of holding a null id.
        return getAdNetworkParameters(adNetwork).getString(parameter.getValue());
    }

    public abstract ViewWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean refresh);

    /**
     * Networks without interstitials keep this default.
     */
    public InterstitialWrapper getProvidedInterstitial(Context context, AbstractAdClientView adClientView) {
        // When thrown inside loadInterstitial, this lands in the generic catch, so a network
        // without interstitials reports ER002 and yields null.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " serves no interstitials");
    }

    @Override
    public ViewWrapper loadAd(AbstractAdClientView container, boolean refresh) {
        try {
            return getProvidedView(container.getContext(), container.getAdType(), container, refresh);
        } catch (NoClassDefFoundError e) {
            report(container, TypeStatistic.STATISTIC_ERROR_001, e);
        } catch (Exception e) {
            report(container, TypeStatistic.STATISTIC_ERROR_002, e);
        }
        // Reached only after one of the catches above has reported the failure.
        return null;
    }

    @Override
    public InterstitialWrapper loadInterstitial(Context context, AbstractAdClientView clientView) {
        try {
            return getProvidedInterstitial(context, clientView);
        } catch (NoClassDefFoundError e) {
            report(clientView, TypeStatistic.STATISTIC_ERROR_001, e);
        } catch (Exception e) {
            report(clientView, TypeStatistic.STATISTIC_ERROR_002, e);
        }
        return null;
    }

    /**
     * These networks serve no rewarded ads.
     */
    @Override
    public RewardedAdWrapper loadRewarded(Context context, AbstractAdClientView clientView) {
        return null;
    }

    /**
     * These networks serve no native ads.
     */
    @Override
    public NativeAdWrapper initNativeAdWrapper(Context context, AdClientNativeAd nativeAd) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " serves no native ads");
    }

    /**
     * Logs with the statistic's description and sends the throwable's message, which may be null,
     * as the event detail.
     */
    private static void report(AbstractAdClientView view, TypeStatistic statistic, Throwable t) {
        AdClientLog.e("AdClientSDK", statistic.getDescription(), t);
        view.getStatisticWorker().sendEvent(view.getContext(), statistic, t.getMessage());
    }
}
