package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mopub.common.ClientMetadata;

import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native ad request.
 * 
 * 1. Create NativeAd2 object to be used within host app:
 * NativeAd2 nativeAd = new NativeAd2(context, accessToken, adUnitId, debugDeviceIds);
 * 
 * 2. Register as listener to loading events:
 * nativeAd.setListener(listener);
 * 
 * 3. Load ad:
 * nativeAd.load();
 * 
 * 4. When ad is loaded (after listener#onLoaded has been triggered),
 * fetch to-be-displayed fields from The nativeAdInfo:
 * nativeAd.getNativeAdInfo () will give access to title, desc, urls, etc.
 * 
 * 5. When ad is displayed to user, call tracker:
 * nativeAd.getAdTracker().onImpressionTracked(nativeAdInfo.getAdUnitId());
 * 
 * 6. When ad is clicked, call click:
 * nativeAd.trackClick ();
 * 
 */
public class NativeAd2 {


    /**
     * One parser shared by all ads and all load tasks.
     */
    private static final NativeAdParser parser = new NativeAdParser();

/**
 * Read once at class load; null if the property is unset.
 */
private static final String userAgent = System.getProperty("http.agent");

    /**
     * Shared by every instance and passed by reference to each load task, so any change affects
     * every later request.
     */
    private static final Map<String, String> headers = new HashMap<String, String>();
    static {
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", userAgent);
    }

    private static final Map<String, String> clickHeaders = new HashMap<String, String>();
    static {
        clickHeaders.put("User-Agent", userAgent);
    }

	private NativeAdInfo nativeAdInfo;
	// if you set to null you are for sure to get NPE
    private NativeAdListener listener = new NoOpLoadListener();
    private final Context context;
	private final String accessToken;
	private final String adUnitId;
	private final Set<String> debugDeviceIds;
	private final LogListener logListener;
    private ClientMetadata clientMetadata;
    private String deviceId;

    /**
     * The log listener is instantiated from this class once per ad, in the constructor.
     */
    private static volatile Class<? extends LogListener> logListenerClass =
			DefaultLogListener.class;
    /**
     * One tracker shared by all ads; getAdTracker returns this same object whatever the instance.
     */
    private static volatile NativeAdTracker adTracker = new NoOpAdTracker();


    /**
     * Instantiates a new native ad request.
     *
     * @param context the context
     * @param accessToken the access token
     * @param adUnitId the ad unit id
     * @param debugDeviceIds the device ids whose log messages are posted for debugging
     */
	public NativeAd2(
            Context context
			, String accessToken
			, String adUnitId
			, Set<String> debugDeviceIds)
	{
        this.context = context;
		this.accessToken = accessToken;
		this.adUnitId = adUnitId;
		this.debugDeviceIds = debugDeviceIds;

        clientMetadata = ClientMetadata.getInstance();
        String deviceIdTmp = clientMetadata.getDeviceId();
        // A null id leaves deviceId null; otherwise everything up to the first colon is dropped.
        if (deviceIdTmp != null) {
            deviceId = stripPrefix(deviceIdTmp);
        }

        // Built last, so a listener constructor taking a Context receives the context assigned
        // above.
        logListener = createLogListener();
	}

	/**
	 * Instantiates the log listener class, trying a constructor taking a Context first and
	 * the empty constructor next. In case of problems return {@link DefaultLogListener}.
	 *
	 */
	private LogListener createLogListener(){
		LogListener logListener;
		Constructor<? extends LogListener> constructor;
		try {
			constructor = logListenerClass.getConstructor(new Class[]{
					Context.class
			});
			logListener = constructor.newInstance(context);
		} catch (Exception e) {
			try {
				constructor = logListenerClass.getConstructor();
				logListener = constructor.newInstance();
			} catch (Exception ee) {
				Log.e("Acme-SDK-Native", "Failed creating log listener instance for: "+logListenerClass.getSimpleName(), ee);
				logListener = new DefaultLogListener();
			}
		}
		return logListener;
	}

    /**
     * Sets a NativeAdListener instance. Must implement onLoaded and onLoadFailed.
     *
     * @param listener the load listener
     */
	public void setListener(NativeAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Get the ad tracker callbacks.
	 *
	 * @return NativeAdTracker
	 */
	public NativeAdTracker getAdTracker(){
		return adTracker;
	}

	/**
	 * Gets the native ad info.
	 *
     * @see NativeAdListener
     *
	 * @return NativeAdInfo
	 */
    public NativeAdInfo getNativeAdInfo() {
		return nativeAdInfo;
	}

	public Set<String> getDebugDeviceIds() {
		return debugDeviceIds;
	}

    /**
     * Returns the device id.
     *
     * @return String
     */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Load native ad.
	 */
    public void load() {
		// Without an access token no request is sent, and failure is reported synchronously on the
		// calling thread.
		if(accessToken != null) {
			try {
				logListener.log(this, LogLevel.INFO, "Loading Acme native ad", null);
				adTracker.onLoadStarted(adUnitId);
				// toString(2) pretty-prints the body with two-space indentation. A JSONException
				// while building it is reported as OTHER.
				String bodyRaw = buildRequestBody(accessToken, adUnitId).toString(2);
	            // Runs on the shared thread pool rather than the serial default executor, with a
	            // 10000 ms timeout. Results arrive later in LoadTask.
	            new LoadTask("https://onlineapi.acme.example/online", bodyRaw, headers, 10000, this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} catch (JSONException je) {
				logListener.log(this, LogLevel.ERROR, "Acme ad failed due to response parsing", je);
				listener.onLoadFailed(je, NativeErrorCode.OTHER);
				adTracker.onLoadError(adUnitId);
			}
		}else {
			logListener.log(this, LogLevel.ERROR, "Missing access token", null);
			listener.onLoadFailed(null, NativeErrorCode.NO_TOKEN);
			adTracker.onLoadError(adUnitId);
		}
	}

	/**
     * Track click.
     */
	public void trackClick(){
		logListener.log(this, LogLevel.INFO, "Starting click notification to Acme", null);
		// nativeAdInfo is assigned only by a successful load, so this must follow onLoaded. Only
		// the User-Agent header is sent.
		new ClickTask(nativeAdInfo.getClickUrl(), clickHeaders, 10000, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private JSONObject buildAdUnit(String adUnitId
			, String dimensions)
	throws JSONException {
		JSONObject adUnit = new JSONObject();
		// Without an ad unit id, one is derived from the dimensions. Example: null with 1200x627
		// gives native_1200x627.
		adUnit.put("ad_unit_id", adUnitId == null ? "native_"+dimensions : adUnitId);
		adUnit.put("ad_unit_type", "image");
		adUnit.put("ad_unit_num", "1");

		// ad properties,
		JSONObject adProperties = new JSONObject();
		adProperties.put("image_dimensions", dimensions);  // WxH
		adUnit.put("ad_properties", adProperties);

		return adUnit;
	}

	private String getPackageName(){
		return context.getApplicationContext().getPackageName();
	}

	private JSONObject buildRequestBody(String accessToken
			, String adUnitId)
	throws JSONException {
        JSONObject request = new JSONObject();
		request.put("access_token", accessToken);
		request.put("request_origin", "client");

        // publisher: the package name serves as app id and publisher token
		String packageName = getPackageName();
		JSONObject publisherInfo = new JSONObject();
		publisherInfo.put("app_id", packageName);
		publisherInfo.put("publisher_token", packageName);
		request.put("publisher_info", publisherInfo);

        JSONObject userInfo = new JSONObject();
		userInfo.put("platform", "android");
		userInfo.put("os_version", clientMetadata.getDeviceOsVersion());
        userInfo.put("platform", "android");
        userInfo.put("language", Locale.getDefault().getLanguage());
        userInfo.put("timezone", TimeZone.getDefault().getID());
        request.put("user_info", userInfo);

		JSONObject userId = new JSONObject();
		userId.put("gaid", deviceId);
		// userInfo was already put into request; adding user_id to it here still reaches the body,
		// because the same object is stored.
		userInfo.put("user_id", userId);

		JSONArray adUnits = new JSONArray();
		// These dimensions must match what NativeAdParser searches for, or every response is
		// treated as no fill.
		adUnits.put(buildAdUnit(adUnitId, "1200x627"));
		request.put("ad_units", adUnits);

		return request;
	}

	/**
     * Detaches the listener.
     */
	public void destroy(){
		// Replacing the listener rather than nulling it lets in-flight tasks complete their
		// callbacks without throwing after destroy.
		this.listener = new NoOpLoadListener();
	}



	// Converter from gaid:uuid to uuid.
	private String stripPrefix(String deviceId) {
		// indexOf returns -1 without a colon, so the whole id is kept. Example: ab:cd gives cd.
		return deviceId.substring(deviceId.indexOf(":") + 1);
	}




    /**
     * Static nested task holding the ad explicitly. onPostExecute receives the response body and
     * hands it to onResult.
     */
    static class LoadTask extends HttpPostTask {

        private NativeAd2 nativeAd;

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object o){
			onResult((String) o);
		}

        LoadTask(String url, String bodyRaw, Map<String, String> headerParams, int timeOut, NativeAd2 nativeAd) {
            super(url, bodyRaw, headerParams, timeOut);
            this.nativeAd = nativeAd;
        }

        protected void onResult(String result) {
            try {
                // A null result means no matching ad and is reported as NO_FILL. Parse errors
                // reach the catch and are reported as OTHER.
                NativeAdInfo nativeAdInfo = parser.parse(result, nativeAd.adUnitId);
                if (nativeAdInfo != null) {
                    // Stored before onLoaded so the listener can read it through getNativeAdInfo.
                    nativeAd.nativeAdInfo = nativeAdInfo;
                    nativeAd.logListener.log(nativeAd, LogLevel.INFO, "Native ad loaded: " + nativeAdInfo.getTitle(), null);
                    nativeAd.listener.onLoaded(nativeAd);
                    NativeAd2.adTracker.onLoadSucceeded(nativeAd.adUnitId);
                } else {
                    nativeAd.logListener.log(nativeAd, LogLevel.WARN, "No fill from Acme network", null);
                    nativeAd.listener.onLoadFailed(null, NativeErrorCode.NO_FILL);
                    NativeAd2.adTracker.onLoadError(nativeAd.adUnitId);
                }
            } catch (Exception e) {
                nativeAd.logListener.log(nativeAd, LogLevel.ERROR, "Acme ad failed loading", e);
                nativeAd.listener.onLoadFailed(e, NativeErrorCode.OTHER);
                adTracker.onLoadError(nativeAd.adUnitId);
            }
        }

        @Override
        protected void onFailure(Exception e) {
            nativeAd.logListener.log(nativeAd, LogLevel.ERROR, "Acme ad failed loading due to network", e);
            // Socket timeouts are InterruptedIOExceptions and are reported as NETWORK_TIMEOUT;
            // other exceptions become NETWORK_FAILED.
            if (e instanceof InterruptedIOException) {
                nativeAd.listener.onLoadFailed(e, NativeErrorCode.NETWORK_TIMEOUT);
            } else {
                nativeAd.listener.onLoadFailed(e, NativeErrorCode.NETWORK_FAILED);
            }
            NativeAd2.adTracker.onLoadError(nativeAd.adUnitId);
        }
    }

    static class ClickTask extends RedirectFollowingTask {

        private NativeAd2 nativeAd;
        private boolean failed;

        @Override
    	@SuppressWarnings("unchecked")
        protected void onPostExecute(Object o){
            onClickResult((String) o);
        }


        ClickTask(String urlStr, Map<String, String> headerParams, int timeoutMs, NativeAd2 nativeAd) {
            super(urlStr, headerParams, timeoutMs);
            this.nativeAd = nativeAd;
        }

        /**
         * Runs whenever the redirect walk returns, including after onFailure, because
         * followRedirects returns null in both cases.
         */
        protected void onClickResult(String result) {
            if (failed) {
                return;
            }
            nativeAd.logListener.log(nativeAd, LogLevel.INFO, "Acme click notified", null);
            NativeAd2.adTracker.onClickNotified(nativeAd.adUnitId);
        }

        @Override
        protected void onFailure(String url, Exception e) {
            failed = true;
            nativeAd.logListener.log(nativeAd, LogLevel.ERROR, "Failed notifying Acme click on url: " + url, e);
        }

        @Override
        protected void onRedirect(String url) {
            nativeAd.logListener.log(nativeAd, LogLevel.DEBUG, "Firing click url: " + url, null);
        }

    }

}
