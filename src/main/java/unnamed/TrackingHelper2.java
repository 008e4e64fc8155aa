/*
 * Static helpers for install tracking: building an HTTP client, reading settings from the tracking
 * receiver's manifest meta-data, syncing stored referrers and queued install events to the server,
 * broadcasting sync results, and opening a thank-you page. Referrer syncs run on a background
 * single-thread executor, and a referrer goes back into the installations table when its request
 * fails or the status is not 200. Install-event sync runs on the caller's thread: it reads the
 * queued events, posts each with its JSON body, lets InstallSyncResponseHandler open any thank-you
 * page, and deletes an event only once execute returns without throwing. The syncs send their
 * requests through AdClientTrackingReceiver.httpClient.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.nordenor.tracking.sdk.AdClientTrackingReceiver;
import com.nordenor.tracking.sdk.AdClientTrackingService;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingHelper2 {
	
	/**
	 * Default sync base URL, which ConfigParameter.CUSTOM_URL copies as its default when that enum
	 * loads.
	 */
	public static String baseUrl = "http://tracking.example";
	
	TrackingHelper2() {}
	
	/**
	 * Builds a client with 3-second connect and read timeouts (3 * 1000 ms), HTTP/1.1, UTF-8
	 * content, no Expect: 100-continue, the system http.agent as user agent, and plain HTTP on
	 * port 80 with HTTPS on 443. ThreadSafeClientConnManager lets several threads share the
	 * client.
	 */
	public static DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(params, 3 * 1000);
		HttpConnectionParams.setSoTimeout(params, 3 * 1000);
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		
		params.setBooleanParameter("http.protocol.expect-continue", false);
		params.setParameter("http.useragent", System.getProperty("http.agent"));
		
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		
		final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		registry.register(new Scheme("https", sslSocketFactory, 443));
		
		ThreadSafeClientConnManager clientConnManager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(clientConnManager, params);
	}
	
	/**
	 * Sends an ACTION_BROADCAST intent carrying requestResult and a map from action key to
	 * synchronizationResult. The key is the text after the first '|' in the referrer: referrer
	 * ref|signup gives the map {signup: result}, while a null referrer or one with no '|' gives an
	 * empty map.
	 */
	public static void broadcastSyncResult(Context context, String referrer, boolean synchronizationResult, boolean requestResult) {
		Intent actionNotificationIntent = new Intent();
		actionNotificationIntent.setAction("com.nordenor.tracking.sdk.ACTION_BROADCAST");
		
		HashMap<String, Boolean> synchronizationResults = new HashMap<String, Boolean>();
		actionNotificationIntent.putExtra("requestResult", requestResult);
		if (referrer != null) {
			int actionDelimiterIndex = referrer.indexOf("|");
			if (actionDelimiterIndex >= 0) {
				String actionKey = referrer.substring(actionDelimiterIndex + 1);
				if (actionKey != null) {
					synchronizationResults.put(actionKey, synchronizationResult);
				}
			}
		}
		actionNotificationIntent.putExtra("synchronizationResult", synchronizationResults);
		context.sendBroadcast(actionNotificationIntent);
	}
	
	/**
	 * Does nothing unless the list is non-empty and syncUrl is set. Each referrer becomes one GET
	 * to syncUrl/at?subId=<encoded referrer>, queued on a new single-thread executor, so the
	 * requests run one at a time in list order. shutdown lets the queued tasks finish but does not
	 * wait for them.
	 */
	public static void synchronizeReferrers(final Context context, final TrackingDbAdapter dbAdapter, final String syncUrl,
			List<String> referrersToSynchronize) {
		if ((referrersToSynchronize != null) && (!referrersToSynchronize.isEmpty() && (syncUrl != null))) {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			
			for (final String referrer : referrersToSynchronize) {
				executor.submit(new Thread(new Runnable() {
					public void run() {
						try {
							Log.d("AdClientTracker", "Synchronizing referrer " + referrer + " to " + syncUrl);
							
							HttpGet request = new HttpGet(String.format("%s/at?subId=%s", new Object[] { syncUrl,
								URLEncoder.encode(referrer, "utf-8") }));
							HttpResponse response = AdClientTrackingReceiver.httpClient.execute(request);
							
							Log.d("AdClientTracker", "Request successful..." + "Response status: "
									+ response.getStatusLine().getStatusCode());
							// Opened before the status check so that a reinsertion can write; the
							// finally block closes it after each task.
							dbAdapter.open();
							if (response != null) {
								if (response.getEntity() != null) {
									// Consumes the body so the pooled connection can be reused.
									response.getEntity().consumeContent();
								}
								// A non-200 status, such as 404 or 500, puts the referrer back in
								// installations for a later attempt, and the broadcast then
								// reports synchronizationResult false with requestResult true.
								if (response.getStatusLine().getStatusCode() != 200) {
									dbAdapter.insertInstallation(referrer, syncUrl);
									Log.d("AdClientTracker", "Referrer " + referrer + " reinserted into db (not HTTP OK)...");
								}
								
								TrackingHelper2.broadcastSyncResult(context, referrer,
										response.getStatusLine().getStatusCode() == 200, true);
							} else {
								dbAdapter.insertInstallation(referrer, syncUrl);
								Log.d("AdClientTracker", "Referrer " + referrer + " reinserted into db...(no server response)");
							}
							
						} catch (Exception e) {
							// Any exception, such as a network timeout, reports both results as
							// false and queues the referrer again.
							Log.e("AdClientTracker", "Synchronization failed: " + e.getMessage());
							TrackingHelper2.broadcastSyncResult(context, referrer, false, false);
							dbAdapter.open();
							dbAdapter.insertInstallation(referrer, syncUrl);
							Log.d("AdClientTracker", "Referrer " + referrer + " reinserted into db...(request failed)");
						} finally {
							dbAdapter.close();
						}
					}
				}));
			}
			
			executor.shutdown();
		}
	}
	
	/**
	 * Reads the parameter from meta-data on the AdClientTrackingReceiver component, falling back
	 * to the enum default when the receiver has no meta-data or lacks the key. A null parameter
	 * returns null. Any exception, such as NameNotFoundException when the receiver is not
	 * declared, is logged and also returns null. A meta-data value that is not a string comes back
	 * from getString as null.
	 */
	public static String getConfigValue(Context context, ConfigParameter parameter) {
		try {
			if (parameter != null) {
				ActivityInfo receiverInfo = context.getPackageManager().getReceiverInfo(
						new ComponentName(context, "com.nordenor.tracking.sdk.AdClientTrackingReceiver"), PackageManager.GET_META_DATA);
				
				if (receiverInfo == null) {
					return parameter.getDefaultValue();
				} else {
					Bundle metaData = receiverInfo.metaData;
					if (metaData == null) {
						return parameter.getDefaultValue();
					} else {
						Set<String> parameterNames = metaData.keySet();
						if (!parameterNames.contains(parameter.getKey())) {
							return parameter.getDefaultValue();
						} else {
							return metaData.getString(parameter.getKey());
						}
					}
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.e("AdClientTracker", "Error getting " + parameter.getParameterDescription());
		}
		return null;
	}
	
	/**
	 * Starts AdClientTrackingService with the SYNC_INSTALL_EVENTS action.
	 */
	public static void startSyncService(Context context) {
		context.startService(new Intent(context, AdClientTrackingService.class).setAction("com.nordenor.tracking.sdk.SYNC_INSTALL_EVENTS"));
	}
	
	public static void syncInstallEvents(Context context) {
		String url = getConfigValue(context, ConfigParameter.CUSTOM_URL);
		String syncUrl = url + "/app/at";
		Map<Long, String> adClientActionEvents = TrackingDbAdapter.fetchInstallEvents(context);
		if (!adClientActionEvents.isEmpty()) {
			for (Map.Entry<Long, String> adClientActionEvent : adClientActionEvents.entrySet()) {
				try {
					// Splits the stored value back into data and key. Values with fewer than two
					// parts are skipped and stay in the table.
					String[] dataAndKey = adClientActionEvent.getValue().split("\\$\\$\\$");
					if ((dataAndKey != null) && (dataAndKey.length >= 2)) {
						String eventUrl = syncUrl + "?actionKey=" + URLEncoder.encode(dataAndKey[1], "UTF-8");
						eventUrl = eventUrl + "&targetAction=" + ActionIdHolder.getActionId();
						
						Log.d("AdClientTracker", "Synchronizing in-app action: " + eventUrl);
						HttpPost post = new HttpPost(eventUrl);
						post.setHeader("Content-Type", "application/json");
						post.setEntity(new StringEntity(dataAndKey[0], "UTF-8"));
						// Runs synchronously. The handler throws for status 300 or above, which
						// skips the delete below, so the event stays queued for a later sync.
						AdClientTrackingReceiver.httpClient.execute(post, new InstallSyncResponseHandler(context));
						// Each delete opens and closes its own adapter.
						TrackingDbAdapter.removeInstallEvent(context, adClientActionEvent.getKey());
					}
				} catch (Exception e) {
					// Errors are logged per event, so one failure does not stop the remaining
					// events.
					Log.e("AdClientTracker", "Cannot sync install event", e);
				}
			}
		}
	}
	
	public static String buildBackLinkScheme(Context context) {
		return String.format("x-com.nordenor+%s://back.go", new Object[] { context.getPackageName() });
	}
	
	/**
	 * True only when a ConnectivityManager exists and the active network reports connected; no
	 * active network gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			return (netInfo != null) && (netInfo.isConnected());
		}
		return false;
	}
	
	/**
	 * Parses the URL as an intent URI, so both plain links and intent: URIs work. The selector and
	 * component are cleared, so only the BROWSABLE category and the data choose the handler, and
	 * the browser application id extra is set to this package. NEW_TASK is needed because the
	 * context need not be an activity. Parse errors and a missing handler are logged, not thrown.
	 */
	public static void openBrowsableUrl(Context context, String redirectUrl) {
		try {
			Intent urlIntent = Intent.parseUri(redirectUrl, Intent.URI_INTENT_SCHEME);
			if (urlIntent != null) {
				urlIntent.setSelector(null);
				context.startActivity(urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addCategory("android.intent.category" +
						".BROWSABLE").setComponent(null).putExtra("com.android.browser.application_id",
						context.getPackageName()));
			}
		} catch (Exception e) {
			Log.e("AdClientTracker", "Cannot open browsable.", e);
		}
	}
	
	/**
	 * Response handler for install-event posts. It rejects a status of 300 or above with
	 * HttpResponseException; otherwise it reads the body and, if the body is JSON with a
	 * thankYouPageUrl, opens that page with backLinkUri and installActionId appended. It returns
	 * the raw body either way.
	 */
	static class InstallSyncResponseHandler extends BasicResponseHandler {
		
		private Context context;
		
		private BackLinkStrategy backLinkStrategy;
		
		/**
		 * A null strategy falls back to DefaultBackLinkStrategy, so backLinkStrategy is never
		 * null.
		 */
		public InstallSyncResponseHandler(Context context, BackLinkStrategy backLinkGeneratingStrategy) {
			this.context = context;
			
			if (backLinkGeneratingStrategy != null) {
				backLinkStrategy = backLinkGeneratingStrategy;
			} else {
				backLinkStrategy = new DefaultBackLinkStrategy(context);
			}
		}
		
		public InstallSyncResponseHandler(Context context) {
			this(context, null);
		}
		
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			if (response.getStatusLine().getStatusCode() >= 300) {
				throw new HttpResponseException(response.getStatusLine().getStatusCode(),
						response.getStatusLine().getReasonPhrase());
			}
			String httpResponseText = EntityUtils.toString(response.getEntity());
			if (httpResponseText != null) {
				JSONObject json = null;
				try {
					json = new JSONObject(httpResponseText);
					// getString throws JSONException when thankYouPageUrl is missing, so a JSON
					// body without it is only logged.
					String thankYouPageUrl = json.getString("thankYouPageUrl");
					if ((thankYouPageUrl != null) && (context != null)) {
						TrackingHelper2.openBrowsableUrl(context, thankYouPageUrl + "?backLinkUri=" +
								backLinkStrategy.getEncodedTarget() + "&installActionId=" + ActionIdHolder.getActionId());
					}
				} catch (JSONException e) {
					Log.e("AdClientTracker", "Invalid json in install synchronization response." + json);
				} catch (Exception e) {
					Log.w("AdClientTracker", e);
				}
			}
			return httpResponseText;
		}
	}
}
