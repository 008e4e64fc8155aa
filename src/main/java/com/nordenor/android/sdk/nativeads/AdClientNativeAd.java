package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nordenor.android.sdk.statistics.Statistics;
import com.nordenor.android.sdk.statistics.TypeStatistic;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdConfigParser;
import unnamed.AdNetwork;
import unnamed.AdResponse;
import unnamed.AssetImage;
import unnamed.BeaconSynchronizer;
import unnamed.ImpressionTrackingBean;
import unnamed.NativeAdLoader2;
import unnamed.NativeAdWrapper;

/**
 * A native ad: load() asks the ad server (NativeAdLoader2) for the ad's assets, or for an ad
 * network that supplies them; the app's listener hears loaded, shown (impression), clicked and
 * failed.
 */
public class AdClientNativeAd {

	private static final String TAG = "AdClientSDK";

	private final AdConfigParser paramParser;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final StatisticWorker statistics = new StatisticWorker();
	private final ShowTimer showTimer = new ShowTimer();
	private final Map<String, String> textAssets = new HashMap<String, String>();
	private final Map<String, AssetImage> imageAssets = new HashMap<String, AssetImage>();

	private ClientNativeAdListener listener;
	private AdClientNativeAdRenderer renderer;
	private AdResponse adResponse;
	private AdNetwork adNetwork;
	private NativeAdWrapper adWrapper;
	private String clickUrl;
	private boolean loaded;
	private boolean impressionReported;
	private boolean showedMinimalTime;
	private boolean clicksSentBySupportNetwork;
	private boolean destroyed;
	private Thread loaderThread;

	public AdClientNativeAd(Context context) {
		paramParser = new AdConfigParser(context, Util.ADS_API_NATIVE);
	}

	/*
	 * Configuration
	 */

	public void setConfiguration(Context context, Map<ParamsType, Object> configuration) {
		paramParser.setParams(new HashMap<ParamsType, Object>(configuration));
	}

	public AdConfigParser getParamParser() {
		return paramParser;
	}

	public void setClientNativeAdListener(ClientNativeAdListener listener) {
		this.listener = listener;
	}

	public void setRenderer(AdClientNativeAdRenderer renderer) {
		this.renderer = renderer;
	}

	public AdClientNativeAdRenderer getRenderer() {
		return renderer;
	}

	/** Whether the renderer's layout has a view for the asset. */
	public boolean isViewBound(String asset) {
		return renderer != null && renderer.getBinder().getAssetId(asset) != null;
	}

	/** The ad server, which also takes the beacons. */
	public String getServerUrl() {
		Map<ParamsType, Object> params = paramParser.getParams();
		return Util.getBaseUrl(params == null ? null : (String) params.get(ParamsType.AD_SERVER_URL), null, false);
	}

	/** The native ad request URL with the configuration's query parameters. */
	public String getRequestUrl() {
		Map<ParamsType, Object> params = paramParser.getParams();
		String server = params == null ? null : (String) params.get(ParamsType.AD_SERVER_URL);
		return Util.getBaseUrl(server, Util.ADS_API_NATIVE, false) + "?" + paramParser.buildUrlParams(null, null);
	}

	/*
	 * Loading
	 */

	/**
	 * Requests a new ad off the main thread.
	 */
	public void load(Context context) {
		if (paramParser.getParams() == null) {
			reportRequestResult(context, Log.ERROR, "Native ad is not configured.", null, false);
			return;
		}
		if (loaderThread != null && loaderThread.isAlive()) {
			AdClientLog.d(TAG, "Native ad is already loading.");
			return;
		}
		loaded = false;
		impressionReported = false;
		showedMinimalTime = false;
		clicksSentBySupportNetwork = false;
		textAssets.clear();
		imageAssets.clear();
		clickUrl = null;
		adWrapper = null;
		loaderThread = new Thread(new NativeAdLoader2(context.getApplicationContext(), this), "NativeAdLoader");
		loaderThread.start();
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void setAdResponse(AdResponse adResponse) {
		this.adResponse = adResponse;
		if (adResponse.getTextAssets() != null) {
			textAssets.putAll(adResponse.getTextAssets());
		}
		if (adResponse.getImageAssets() != null) {
			imageAssets.putAll(adResponse.getImageAssets());
		}
		if (adResponse.getClickUrl() != null) {
			clickUrl = adResponse.getClickUrl();
		}
	}

	public AdResponse getAdResponse() {
		return adResponse;
	}

	public void setAdNetwork(AdNetwork adNetwork) {
		this.adNetwork = adNetwork;
	}

	public AdNetwork getAdNetwork() {
		return adNetwork;
	}

	public void setNativeAdWrapper(NativeAdWrapper adWrapper) {
		this.adWrapper = adWrapper;
	}

	public NativeAdWrapper getNativeAdWrapper() {
		return adWrapper;
	}

	public void addTextAsset(String type, String text) {
		textAssets.put(type, text);
	}

	public void addImageAsset(String type, AssetImage image) {
		imageAssets.put(type, image);
	}

	public Map<String, String> getTextAssets() {
		return textAssets;
	}

	public Map<String, AssetImage> getImageAssets() {
		return imageAssets;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	/** The server's raw reply, kept for the log. */
	public void onResponse(Context context, String response) {
		AdClientLog.d(TAG, "Native ad response: " + response);
	}

	/*
	 * Reports
	 */

	/**
	 * The ad has loaded; completeLoading tells whether all its assets are there.
	 */
	public void notifyLoaded(Context context, final String message, final boolean completeLoading) {
		loaded = true;
		postRunnable(context, new Runnable() {
			@Override
			public void run() {
				if (listener != null && !destroyed) {
					listener.onLoadingAd(AdClientNativeAd.this, message, completeLoading);
				}
			}
		});
	}

	/**
	 * The request failed: logged at the given android.util.Log level and told to the listener.
	 */
	public void reportRequestResult(Context context, int level, String message, Throwable t, final boolean userInitiated) {
		Log.println(level, TAG, t == null ? String.valueOf(message) : message + '\n' + Log.getStackTraceString(t));
		postRunnable(context, new Runnable() {
			@Override
			public void run() {
				if (listener != null && !destroyed) {
					listener.onFailedToReceiveAd(AdClientNativeAd.this, userInitiated);
				}
			}
		});
	}

	/**
	 * The ad has been shown: the impression is sent once.
	 */
	public void reportImpression(Context context) {
		if (impressionReported) {
			return;
		}
		impressionReported = true;
		BeaconSynchronizer.synchronizeImpressions(context, getServerUrl(), getTrackingData());
		statistics.trackEvent(context, TypeStatistic.STATISTIC_EVENT_AD_RECEIVED, null);
		if (listener != null) {
			listener.onReceivedAd(this, true);
		}
	}

	/**
	 * The ad was clicked: the click is sent, and the click URL opened unless the network does that.
	 */
	public void reportClick(Context context) {
		BeaconSynchronizer.synchronizeClicks(context, getServerUrl(), getTrackingData());
		statistics.trackEvent(context, TypeStatistic.STATISTIC_EVENT_AD_CLICK, null);
		if (!clicksSentBySupportNetwork && clickUrl != null) {
			Util.openBrowsableIfPossible(context, clickUrl);
		}
		if (listener != null) {
			listener.onClickedAd(this, true);
		}
	}

	private ImpressionTrackingBean getTrackingData() {
		return adResponse == null ? null : adResponse.getImpressionsTrackingBean();
	}

	/**
	 * The ad stayed on screen long enough: its impression counts, unless the network waits for
	 * its own report.
	 */
	public void onShowedMinimalTime(Context context) {
		if (adWrapper == null || !adWrapper.waitForShowedMinimalTimeFromSupportNetwork() || showedMinimalTime) {
			reportImpression(context);
		}
	}

	public void setShowedMinimalTime(boolean showedMinimalTime) {
		this.showedMinimalTime = showedMinimalTime;
	}

	public boolean isClicksSentBySupportNetwork() {
		return clicksSentBySupportNetwork;
	}

	public void setClicksSentBySupportNetwork(boolean clicksSentBySupportNetwork) {
		this.clicksSentBySupportNetwork = clicksSentBySupportNetwork;
	}

	public StatisticWorker getStatistics() {
		return statistics;
	}

	public ShowTimer getShowTimer() {
		return showTimer;
	}

	public void postRunnable(Context context, Runnable runnable) {
		handler.post(runnable);
	}

	/*
	 * Life cycle
	 */

	public void pause() {
		if (adWrapper != null) {
			adWrapper.pause();
		}
	}

	public void resume(Context context) {
		if (adWrapper != null) {
			adWrapper.resume();
		}
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		if (adWrapper != null) {
			adWrapper.destroy();
			adWrapper = null;
		}
	}

	/**
	 * Statistics of the native ad, labelled with its placement key and banner id.
	 */
	public static class StatisticWorker {
		private String placementKey;
		private String bannerId;

		public void trackEvent(Context context, TypeStatistic statistic, String description) {
			AdClientLog.d(TAG, "Statistic " + statistic + " for placement " + placementKey + ", banner " + bannerId);
			Statistics.sendEventRequestStatistic(context, statistic, description);
		}

		public void track(Context context, TypeStatistic statistic) {
			Statistics.sendAdRequestStatistic(context, statistic);
		}

		public void setPlacementKey(String placementKey) {
			this.placementKey = placementKey;
		}

		public void setBannerId(String bannerId) {
			this.bannerId = bannerId;
		}
	}

	/**
	 * When the ad went on screen, for the minimal showing time.
	 */
	public static class ShowTimer {
		private long shownAt;

		public void start() {
			shownAt = System.currentTimeMillis();
		}

		public long getShownAt() {
			return shownAt;
		}
	}
}
