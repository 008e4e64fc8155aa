package com.nordenor.android.sdk.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.location.LocationWatcher;
import com.nordenor.android.sdk.managers.HttpFacade;
import com.nordenor.android.sdk.statistics.Statistics;
import com.nordenor.android.sdk.statistics.TypeStatistic;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.mraid.AdServerMraidBridge;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AdConfigParser;
import unnamed.AdNetwork;
import unnamed.AdNetworkSupport;
import unnamed.AdResponseHandler;
import unnamed.ImpressionTrackingBean;
import unnamed.ProvidedInterstitial;
import unnamed.RefreshHandler;
import unnamed.TouchClickDetector;
import unnamed.TrackingHelper;
import unnamed.TrackingManager;
import unnamed.ViewAdWrapper;

/**
 * Base of the ad views: reads the configuration, requests an ad from the ad server, shows an HTML
 * creative itself or mounts the view of the ad network the server names, refreshes, tracks
 * impressions and clicks, and tells the app's listeners.
 * <p>
 * The server answers either an HTML creative or JSON whose RESPONSE_CHAIN lists ad networks, or
 * its own campaign with the creative's MARKUP, to try in turn (requestNextAd moves along it).
 */
public abstract class AbstractAdClientView extends WebView {

	private static final String TAG = "AdClientSDK";

	/** The web view's user agent, sent with the SDK's HTTP requests. */
	public static String USER_AGENT;

	private static boolean testMode;

	private final AdConfigParser paramParser;
	private final List<ClientAdListener> clientAdListeners = new CopyOnWriteArrayList<ClientAdListener>();
	private final Map<Class<?>, ViewAdWrapper> viewWrapperPool = new HashMap<Class<?>, ViewAdWrapper>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final RefreshHandler refreshHandler;
	private final RefreshState refreshState = new RefreshState();
	private final RedrowHandler redrowHandler = new RedrowHandler();
	private final TouchClickDetector touchClickDetector;
	private final AdClientWebViewClient webViewClient;
	private final AdClientWebChromeClient webChromeClient;
	private final Statistics statisticWorker = new Statistics();
	private LocationWatcher locationWatcher;

	private AdRequest adRequest;
	private boolean networkAdPending;
	private JSONArray responseChain;
	private int chainPosition;
	private ImpressionTrackingBean trackingData;
	private String serverUrl;
	private int currentBannerId;

	private ViewAdWrapper currentViewWrapper;
	private ProvidedInterstitial currentInterstitial;
	private boolean htmlLoading;
	private boolean adLoaded;
	private boolean useAdNetwork;
	private boolean showOnReceive;
	private boolean clicked;
	private boolean closePending;
	private boolean paused;
	private boolean destroyed;
	private boolean launched;

	public AbstractAdClientView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paramParser = attrs == null ? new AdConfigParser(context, Util.ADS_API) : new AdConfigParser(attrs, context, Util.ADS_API);
		if (USER_AGENT == null) {
			USER_AGENT = getSettings().getUserAgentString();
		}
		refreshHandler = new RefreshHandler(this);
		touchClickDetector = new TouchClickDetector(this);
		setOnTouchListener(touchClickDetector);
		webViewClient = new AdClientWebViewClient(this);
		setWebViewClient(webViewClient);
		setDownloadListener(webViewClient);
		webChromeClient = new AdClientWebChromeClient(this);
		setWebChromeClient(webChromeClient);
		setVisibility(View.GONE);
	}

	/*
	 * Configuration
	 */

	public static boolean isTestMode() {
		return testMode;
	}

	public static void setTestMode(boolean testMode) {
		AbstractAdClientView.testMode = testMode;
	}

	/**
	 * Sets the parameters of the ad requests (placement key, ad type, server, refresh interval...).
	 */
	public void setConfiguration(Map<ParamsType, Object> configuration) {
		paramParser.setParams(new HashMap<ParamsType, Object>(configuration));
		if (isAttachedToWindow() && !isInterstitial()) {
			launch();
		}
	}

	public AdConfigParser getParamParser() {
		return paramParser;
	}

	public void addClientAdListener(ClientAdListener listener) {
		clientAdListeners.add(listener);
	}

	public AdType getAdType() {
		Map<ParamsType, Object> params = paramParser.getParams();
		Object type = params == null ? null : params.get(ParamsType.ADTYPE);
		if (type instanceof AdType) {
			return (AdType) type;
		}
		if (type != null) {
			try {
				return AdType.valueOf(type.toString());
			} catch (IllegalArgumentException e) {
				AdClientLog.e(TAG, "Unknown ad type " + type, e);
			}
		}
		return isInterstitial() ? AdType.INTERSTITIAL : AdType.BANNER_320X50;
	}

	public boolean isInterstitial() {
		return false;
	}

	/** Interstitials show full-screen. */
	public boolean isFullscreen() {
		return isInterstitial();
	}

	/** Refresh interval in seconds, 0 for none. */
	private int getRefreshInterval() {
		Map<ParamsType, Object> params = paramParser.getParams();
		Object value = params == null ? null : params.get(ParamsType.REFRESH_INTERVAL);
		return value instanceof Number && !isInterstitial() ? ((Number) value).intValue() : 0;
	}

	/*
	 * Request cycle
	 */

	/**
	 * Requests a new ad from the server.
	 */
	public void launch() {
		if (destroyed) {
			return;
		}
		Map<ParamsType, Object> params = paramParser.getParams();
		if (params == null) {
			AdClientLog.e(TAG, "Ad view is not configured.", null);
			notifyFailed();
			return;
		}
		launched = true;
		refreshHandler.cancelRefresh();
		if (adRequest != null) {
			adRequest.cancel(true);
		}
		String connectionParams = Util.getConnectionParamsIfOnline(getContext());
		if (connectionParams == null) {
			AdClientLog.d(TAG, "Device is offline, no ad requested.");
			notifyFailed();
			scheduleRefresh();
			return;
		}
		serverUrl = (String) params.get(ParamsType.AD_SERVER_URL);
		StringBuilder url = new StringBuilder(Util.getBaseUrl(serverUrl, Util.ADS_API, false));
		url.append('?').append(paramParser.buildUrlParams(null, null));
		if (connectionParams.length() > 0) {
			url.append('&').append(connectionParams);
		}
		Statistics.sendAdRequestStatistic(getContext(), TypeStatistic.STATISTIC_AD_REQUEST);
		adRequest = new AdRequest(getContext().getApplicationContext());
		adRequest.execute(url.toString());
	}

	/**
	 * The request in progress; the network listeners clear it once their ad has loaded (a load
	 * reported as not to be shown is no ad).
	 */
	public void setAdRequest(AdRequest adRequest) {
		this.adRequest = adRequest;
		if (adRequest == null && networkAdPending && showOnReceive) {
			networkAdPending = false;
			onAdLoaded("Ad loaded by ad network");
		}
	}

	private void onResponse(String response) {
		if (destroyed) {
			return;
		}
		JSONObject json = Util.testJSON(response);
		responseChain = null;
		chainPosition = -1;
		trackingData = null;
		if (json == null) {
			if (response == null || response.trim().length() == 0) {
				notifyFailed();
				scheduleRefresh();
				return;
			}
			// An own campaign: the server sends the creative itself.
			loadCreative(response);
			return;
		}
		try {
			responseChain = json.getJSONArray("RESPONSE_CHAIN");
			AdResponseHandler responseHandler = new AdResponseHandler(json);
			trackingData = responseHandler.getTrackingData();
			serverUrl = responseHandler.getServeUrl();
		} catch (Exception e) {
			// Without tracking data the ad still shows; only its impressions and clicks go untold.
			AdClientLog.e(TAG, "Error while processing server response.", e);
			statisticWorker.sendEvent(getContext(), TypeStatistic.STATISTIC_ERROR_004, e.getMessage());
		}
		requestNextAd();
	}

	/**
	 * Tries the next ad network of the server's response chain; when none is left the app is told
	 * that no ad was received and a refresh is scheduled.
	 */
	public void requestNextAd() {
		if (destroyed) {
			return;
		}
		while (responseChain != null && ++chainPosition < responseChain.length()) {
			try {
				JSONObject entry = responseChain.getJSONObject(chainPosition);
				currentBannerId = entry.optInt("BANNER_ID");
				trackingData = new TrackingManager().parseEntry(entry);
				adLoaded = false;
				showOnReceive = true;
				if (AdResponseHandler.isOwnAppNetwork(entry.optString("AD_NETWORK", null))) {
					loadCreative(entry.getString("MARKUP"));
					return;
				}
				AdNetworkSupport support = createAdNetworkSupport(entry);
				if (support == null) {
					continue;
				}
				useAdNetwork = true;
				networkAdPending = true;
				if (isInterstitial()) {
					if (currentInterstitial != null) {
						currentInterstitial.destroy();
					}
					currentInterstitial = support.loadInterstitial(getContext(), this);
					if (currentInterstitial != null) {
						return;
					}
				} else {
					ViewAdWrapper wrapper = support.loadAd(this, getRefreshInterval() > 0);
					if (wrapper != null) {
						mountViewWrapper(wrapper);
						return;
					}
				}
			} catch (Exception e) {
				AdClientLog.e(TAG, "Error while switching ad.", e);
				statisticWorker.sendEvent(getContext(), TypeStatistic.STATISTIC_ERROR_008, e.getMessage());
			}
		}
		responseChain = null;
		networkAdPending = false;
		notifyFailed();
		scheduleRefresh();
	}

	/**
	 * The adapter of the entry's network, or null when there is none for this Android. Networks
	 * only the older adapter set (com.nordenor.android.sdk.type.AdNetwork) knows are served by it;
	 * those adapters read the whole chain entry, the newer ones its network parameters.
	 */
	private static AdNetworkSupport createAdNetworkSupport(JSONObject entry) throws JSONException {
		String name = entry.getString("AD_NETWORK");
		try {
			AdNetwork adNetwork = AdNetwork.valueOf(name);
			return isApiLevelSupported(name, adNetwork.getApiLevel())
					? adNetwork.createAdapter(entry.getJSONObject("AD_NETWORK_PARAMETERS")) : null;
		} catch (IllegalArgumentException e) {
			com.nordenor.android.sdk.type.AdNetwork adNetwork = com.nordenor.android.sdk.type.AdNetwork.valueOf(name);
			return isApiLevelSupported(name, adNetwork.getApiLevel()) ? adNetwork.getSupport(entry) : null;
		}
	}

	private static boolean isApiLevelSupported(String network, int apiLevel) {
		if (apiLevel > Build.VERSION.SDK_INT) {
			AdClientLog.d(TAG, network + " needs Android API " + apiLevel + ", skipped.");
			return false;
		}
		return true;
	}

	private void loadCreative(String html) {
		useAdNetwork = false;
		networkAdPending = false;
		htmlLoading = true;
		removeCurrentViewWrapper();
		loadHtmlData(html);
	}

	private void mountViewWrapper(ViewAdWrapper wrapper) {
		if (wrapper != currentViewWrapper) {
			removeCurrentViewWrapper();
		}
		currentViewWrapper = wrapper;
		View view = wrapper.getView();
		if (view != null && view != this && view.getParent() == null) {
			addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void removeCurrentViewWrapper() {
		if (currentViewWrapper != null) {
			View view = currentViewWrapper.getView();
			if (!currentViewWrapper.keepAttached() && view != null && view.getParent() == this) {
				removeView(view);
			}
			if (!viewWrapperPool.containsValue(currentViewWrapper)) {
				currentViewWrapper.destroy();
			}
			currentViewWrapper = null;
		}
	}

	/**
	 * Called by the refresh handler when the refresh time has come.
	 */
	public void refreshAd() {
		if (paused || clicked) {
			refreshState.pending = true;
			return;
		}
		launch();
	}

	public RefreshState getRefreshState() {
		return refreshState;
	}

	private void scheduleRefresh() {
		int interval = getRefreshInterval();
		if (interval > 0 && !destroyed) {
			refreshHandler.scheduleRefresh(interval * 1000L);
		}
	}

	/**
	 * Loads the ad's HTML creative into the view.
	 */
	public abstract void loadHtmlData(String data);

	/**
	 * The creative has finished loading.
	 */
	protected void onPageFinished() {
		if (htmlLoading) {
			htmlLoading = false;
			onAdLoaded("Ad loaded by ad server");
			if (!isInterstitial()) {
				setVisibility(View.VISIBLE);
				onImpression();
			}
		}
	}

	public void onPageLoaded() {
		onPageFinished();
	}

	private void onAdLoaded(String message) {
		adLoaded = true;
		for (ClientAdListener listener : clientAdListeners) {
			listener.onLoadingAd(this, message);
		}
		scheduleRefresh();
	}

	/** An own creative became visible: count it and tell the server. */
	protected void onImpression() {
		notifyImpression();
		TrackingHelper.trackImpression(this);
	}

	public boolean isAdLoaded() {
		return adLoaded;
	}

	/** The current interstitial ad of the network, or null. */
	public Object getInterstitialAd() {
		return currentInterstitial == null ? null : currentInterstitial.getInterstitial();
	}

	protected ProvidedInterstitial getCurrentInterstitial() {
		return currentInterstitial;
	}

	public boolean isUseAdNetwork() {
		return useAdNetwork;
	}

	public int getCurrentBannerId() {
		return currentBannerId;
	}

	/** Tracking data of the current ad, null for none. */
	public ImpressionTrackingBean getTrackingData() {
		return trackingData;
	}

	/** The server the current ad came from. */
	public String getServerUrl() {
		return serverUrl;
	}

	/*
	 * Display state
	 */

	public boolean isShowOnReceive() {
		return showOnReceive;
	}

	public void setShowOnReceive(boolean showOnReceive) {
		this.showOnReceive = showOnReceive;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
		if (!clicked && refreshState.pending && !paused) {
			refreshState.reset();
			refreshHandler.refreshNow();
		}
	}

	public boolean isClosePending() {
		return closePending;
	}

	public void setClosePending(boolean closePending) {
		this.closePending = closePending;
	}

	/*
	 * Notifications to the app
	 */

	public void notifyImpression() {
		for (ClientAdListener listener : clientAdListeners) {
			listener.onReceivedAd(this);
		}
		statisticWorker.sendEvent(getContext(), TypeStatistic.STATISTIC_EVENT_AD_RECEIVED, null);
	}

	public void notifyClicked() {
		for (ClientAdListener listener : clientAdListeners) {
			listener.onClickedAd(this);
		}
		statisticWorker.sendEvent(getContext(), TypeStatistic.STATISTIC_EVENT_AD_CLICK, null);
	}

	public void notifyClosed() {
		adLoaded = false;
		for (ClientAdListener listener : clientAdListeners) {
			listener.onClosedAd(this);
		}
	}

	/** Rewarded ads are not offered to the app; the reward is only logged. */
	public void notifyRewarded() {
		AdClientLog.d(TAG, "Ad rewarded.");
	}

	private void notifyFailed() {
		for (ClientAdListener listener : clientAdListeners) {
			listener.onFailedToReceiveAd(this);
		}
	}

	/*
	 * Errors and logs
	 */

	public void sendJSErrorMessage(String message) {
		AdClientLog.e(TAG, "JS error: " + message, null);
	}

	public void reportError(String message) {
		sendJSErrorMessage(message);
	}

	/**
	 * Logs at the given android.util.Log level; report also sends it as an error statistic.
	 */
	public void logEvent(int level, String message, Throwable t, boolean report) {
		Log.println(level, TAG, t == null ? message : message + '\n' + Log.getStackTraceString(t));
		if (report) {
			statisticWorker.sendEvent(getContext(), TypeStatistic.STATISTIC_EVENT_AD_ERROR, message);
		}
	}

	public Statistics getStatisticWorker() {
		return statisticWorker;
	}

	/*
	 * Web view helpers
	 */

	@Override
	public AdClientWebViewClient getWebViewClient() {
		return webViewClient;
	}

	public void setDirectFileDownload(boolean directFileDownload, String installActionSubId) {
		webViewClient.setDirectFileDownload(directFileDownload, installActionSubId);
		webChromeClient.setDirectFileDownload(directFileDownload, installActionSubId);
	}

	public void postRunnable(Runnable runnable) {
		handler.post(runnable);
	}

	/** The MRAID bridge of the creative. */
	public abstract AdServerMraidBridge getMraidController();

	/** Reports click and open events of the creative to the touch detector. */
	public TouchClickDetector getAdListener() {
		return touchClickDetector;
	}

	public RedrowHandler getRedrowHandler() {
		return redrowHandler;
	}

	public LocationWatcher getLocationWatcher() {
		if (locationWatcher == null) {
			locationWatcher = new LocationWatcher(getContext());
		}
		return locationWatcher;
	}

	/*
	 * View wrapper pool: adapters keep one wrapper per class across refreshes.
	 */

	public <T extends ViewAdWrapper> T getViewWrapperFromPool(Class<T> type) {
		return type.cast(viewWrapperPool.get(type));
	}

	public <T extends ViewAdWrapper> void putViewWrapperToPool(Class<T> type, T wrapper) {
		viewWrapperPool.put(type, wrapper);
	}

	/*
	 * Life cycle
	 */

	/** A banner takes the size of its ad type where its parent leaves the size open. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!isInterstitial()) {
			setMeasuredDimension(resolveSize(getAdType().getPxWidth(this), widthMeasureSpec),
					resolveSize(getAdType().getPxHeight(this), heightMeasureSpec));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!launched && !isInterstitial() && paramParser.getParams() != null) {
			launch();
		}
	}

	public void pause() {
		paused = true;
		onPause();
		if (currentViewWrapper != null) {
			currentViewWrapper.pause();
		}
		if (currentInterstitial != null) {
			currentInterstitial.pause();
		}
	}

	public void resume() {
		paused = false;
		onResume();
		if (currentViewWrapper != null) {
			currentViewWrapper.resume();
		}
		if (currentInterstitial != null) {
			currentInterstitial.resume();
		}
		if (refreshState.pending && !clicked) {
			refreshState.reset();
			refreshHandler.refreshNow();
		}
	}

	@Override
	public void destroy() {
		destroyed = true;
		refreshHandler.cancelRefresh();
		touchClickDetector.cancelClickCheck();
		if (adRequest != null) {
			adRequest.cancel(true);
			adRequest = null;
		}
		removeCurrentViewWrapper();
		for (ViewAdWrapper wrapper : viewWrapperPool.values()) {
			wrapper.destroy();
		}
		viewWrapperPool.clear();
		if (currentInterstitial != null) {
			currentInterstitial.destroy();
			currentInterstitial = null;
		}
		clientAdListeners.clear();
		super.destroy();
	}

	/**
	 * Request of an ad from the server, run off the main thread.
	 */
	public class AdRequest extends AsyncTask<String, Void, String> {
		private final Context context;

		AdRequest(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... urls) {
			AdClientLog.d(TAG, "Requesting ad: " + urls[0]);
			HttpGet httpGet = new HttpGet(urls[0]);
			httpGet.addHeader("X-Requested-With", context.getPackageName());
			try {
				return HttpFacade.execute(context, httpGet);
			} catch (Exception e) {
				AdClientLog.e(TAG, "Cannot perform get request.", e);
				Statistics.sendEventRequestStatistic(context, TypeStatistic.STATISTIC_ERROR_007, e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			if (adRequest == this) {
				adRequest = null;
				onResponse(response);
			}
		}
	}

	/**
	 * Whether a refresh came due while the ad could not be replaced (paused or clicked).
	 */
	public static class RefreshState {
		private boolean pending;

		public void reset() {
			pending = false;
		}
	}

	/**
	 * Redraws the view after it moved to another parent.
	 */
	public class RedrowHandler {
		public void flush() {
			requestLayout();
			invalidate();
		}
	}
}
