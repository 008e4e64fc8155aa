/*
 * Serves Mobvista interstitials, app walls and rewarded videos; native ads go to a separate
 * adapter. An interstitial request takes the interstitial or app-wall path from the configured
 * type, and falls back to interstitial when that value is missing or unknown. Both interstitial
 * paths and the rewarded path first run init. Init configures the SDK on a new thread with its own
 * Looper and waits up to 500 ms; the wrapper's destroy quits that Looper. The app-wall path also
 * preloads the wall and checks the SDK's plugin status once a second on a Handler, then reports
 * loaded or failed to the app-wall listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobvistaAdapter extends AdNetworkAdapter {

    enum InterstitialType {
        INTERSTITIAL, APP_WALL;
    }

    /**
     * Read once by the constructor: init passes applicationId and apiKey to the SDK, and every
     * request uses adUnitId.
     */
    private String applicationId, adUnitId, apiKey;
    /**
     * Stored by getProvidedInterstitial and read later by openWall when the wall is started.
     */
    private Context context;
    private Handler mHandler;
    private InterstitialType interstitialType = InterstitialType.INTERSTITIAL;
    /**
     * settings and sdkLooper are volatile because the SDK thread writes them and the requesting
     * thread reads them.
     */
    private volatile Map<String, String> settings;
    private volatile Looper sdkLooper;
    /**
     * Created for each app-wall request; both the polling runnable and showAd report through it.
     */
    private MobvistaAppWallListener clientMobvistaAppWallListener;
    private MobVistaSDK sdk;

    private AbstractAdClientView adClientView;

    /**
     * Counts polling ticks for this adapter instance.
     */
    private volatile int time = 0;

    private final int checkBannerID = 1379;
    private int bannerID = 0;
    /**
     * Minus one means no title colour was supplied, and openWall applies the colour only when the
     * value differs from it.
     */
    private int color = -1;

    public MobvistaAdapter(AdNetwork adNetwork, JSONObject jsonResponse) throws JSONException {
        super(adNetwork);
        applicationId = getAdNetworkParameter(jsonResponse, ConfigKey.APPLICATION_ID);
        adUnitId = getAdNetworkParameter(jsonResponse, ConfigKey.AD_UNIT_ID);
        apiKey = getAdNetworkParameter(jsonResponse, ConfigKey.API_KEY);
        try {
            // Enum.valueOf throws for a null or unrecognised name, so a missing or unknown type
            // keeps the INTERSTITIAL default.
            interstitialType = InterstitialType.valueOf(getAdNetworkParameter(jsonResponse, ConfigKey.INTERSTITIAL_TYPE));
        } catch (Exception ignored) {
            AdClientLog.d("AdClientSDK", "[Mobvista]: is native type");
        }
    }

    @Override
    public ViewAdWrapper getProvidedView(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ProvidedInterstitial getProvidedInterstitial(final Context context, final AbstractAdClientView adClientView) throws Exception {
        this.context = context;
        this.adClientView = adClientView;
        ProvidedInterstitial interstitial;
        switch (interstitialType) {
            case APP_WALL:
                interstitial = initAppWall(context, adClientView);
                break;
            case INTERSTITIAL:
                interstitial = initInterstitial(context, adClientView);
                break;
            default:
                interstitial = null;
        }
        return interstitial;
    }

    private ProvidedInterstitial initInterstitial(final Context context, final AbstractAdClientView adClientView) {
        // init waits at most 500 ms for the SDK thread, and settings is read right after. This
        // request fails if that thread has not assigned it by then.
        init(context);
        if (settings == null) {
            throw new IllegalStateException("Mobvista SDK configuration not available");
        }
        Map<String, Object> preloadMap = new HashMap<>();
        String key;
        // Copies the String settings into an Object map so the integer layout_type and the unit id
        // can be added beside them.
        for (Iterator<String> iterator = settings.keySet().iterator(); iterator.hasNext();) {
            key = iterator.next();
            preloadMap.put(key, settings.get(key));
        }
        preloadMap.put("layout_type", 2);
        preloadMap.put("unit_id", adUnitId);
        final MobvistaInterstitialListener listener = new MobvistaInterstitialListener(adClientView);
        final MVInterstitialHandler mvInterstitialHandler = new MVInterstitialHandler(context, preloadMap);
        mvInterstitialHandler.setInterstitialListener(listener);
        mvInterstitialHandler.preload();
        return new ProvidedInterstitial(mvInterstitialHandler) {
            @Override
            public void showAd() {
                if (mvInterstitialHandler != null) {
                    mvInterstitialHandler.show();
                } else {
                    listener.onFailedToReceiveAd(adClientView, "Error displaying interstitial ad");
                }
            }

            @Override
            public void destroy() {
                // Destroy only quits the SDK Looper; the interstitial handler gets no destroy call
                // of its own.
                quitSdkLooper();
            }
        };
    }

    private ProvidedInterstitial initAppWall(final Context context, final AbstractAdClientView adClientView) {
        init(context);

        bannerID = adClientView.getCurrentBannerId();
        Object color = adClientView.getParamParser().getParams().get(ParamsType.TITLE_BACKGROUND_RES_ID);
        if (color != null) {
            // The parameter is cast to Integer, so a value of any other type throws
            // ClassCastException here.
            this.color = (Integer) color;
        }

        // new Handler() binds to the calling thread's Looper, so this path must run on a thread
        // that has one, and the poll ticks run on that thread.
        mHandler = new Handler();
        clientMobvistaAppWallListener = new MobvistaAppWallListener(adClientView);
        // The preload is requested first, and the first one-second poll starts after it.
        loadHandler();
        startTimer();

        return new ProvidedInterstitial(clientMobvistaAppWallListener) {
            @Override
            public void showAd() {
                // openWall logs and swallows its own exceptions, so onAdReceived is still called
                // when the wall fails to start.
                openWall();
                if (clientMobvistaAppWallListener != null) {
                    clientMobvistaAppWallListener.onAdReceived();
                }
            }

            @Override
            public void destroy() {
                quitSdkLooper();
            }
        };
    }

    // Initializes the SDK on a looper thread and waits briefly for it
    private void init(final Context context) {
        // The thread prepares a Looper so the SDK can post to it. Looper.loop runs until the
        // request's interstitial or rewarded wrapper is destroyed, which quits it.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                sdkLooper = Looper.myLooper();

                sdk = MobVistaSDKFactory.getMobVistaSDK();
                settings = sdk.getMVConfigurationMap(applicationId, apiKey);
                if (interstitialType == InterstitialType.APP_WALL) {
                    // App-wall requests also pass the host package name under applicationID.
                    settings.put("applicationID", context.getPackageName());
                }
                // These are static SDK flags, so setting them here affects every later Mobvista
                // use in the process.
                MobVistaConstans.PRELOAD_RESULT_IN_SUBTHREAD = true;
                MobVistaConstans.INIT_UA_IN = true;
                sdk.init(settings, context);

                // Blocks this thread in the message loop until quitSdkLooper quits it.
                Looper.loop();
            }
        };
        thread.start();
        try {
            // A timed join returns after 500 ms even if the SDK setup on that thread is still
            // running.
            thread.join(500);
        } catch (InterruptedException e) {
            Log.d("AdClientSDK", "InterruptedException : " + e.getMessage());
        }
    }

    private void quitSdkLooper() {
        if (sdkLooper != null) {
            sdkLooper.quit();
            // Clearing the field after quit makes a second destroy do nothing.
            sdkLooper = null;
        }
    }

    private void loadHandler() {
        Map<String, Object> preloadMap = new HashMap<>();
        // Asks the SDK to preload the wall for this unit; the layout_type value differs from the
        // one the interstitial path uses.
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", adUnitId);

        sdk.preload(preloadMap);
    }

    private void openWall() {
        try {
            Map<String, Object> properties = MvWallHandler.getWallProperties(adUnitId);
            if (color != -1) {
                // A supplied colour overrides both the wall title background and the tab
                // background.
                properties.put("wall_title_background_color", color);
                properties.put("wall_tab_background_id", color);
            }
            MvWallHandler mvHandler = new MvWallHandler(properties, context);
            mvHandler.startWall();
        } catch (Exception e) {
            AdClientLog.e("AdClientSDK", "", e);
        }
    }

    // Polls the SDK plugin load status once per second
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Ticks are counted per adapter. While the status stays incomplete, ticks 1 to 5
            // repost the check and tick 6 reports failure, about six seconds after startTimer.
            time += 1;
            if (sdk.getStatus() == MobVistaSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
                // Resetting zeroes the count and removes any pending tick before the listener is
                // told, so the next poll counts from zero.
                resetTimer();
                clientMobvistaAppWallListener.onLoadedAd(adClientView, true);
            } else {
                if (time > 5) {
                    resetTimer();
                    clientMobvistaAppWallListener.onFailedAd();
                } else {
                    startTimer();
                }
            }
        }
    };

    private void startTimer() {
        // Each call posts one tick a second later, and the runnable reposts itself until it
        // reaches a result.
        mHandler.postDelayed(runnable, 1000);
    }

    private void resetTimer() {
        time = 0;
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public RewardedAdWrapper getProvidedRewarded(Context context, AbstractAdClientView adClientView) throws Exception {
        init(context);

        // Mobvista's rewarded handler takes an Activity, so any other context throws
        // ClassCastException.
        final MVRewardVideoHandler videoHandler = new MVRewardVideoHandler((Activity) context, adUnitId);
        final MobvistaRewardedListener listener = new MobvistaRewardedListener(adClientView);
        videoHandler.setRewardVideoListener(listener);
        videoHandler.load();

        return new RewardedAdWrapper(listener) {
            @Override
            public void showAd() {
                // Showing is refused when the video has not finished loading, and the failure goes
                // to the ad client view.
                if (videoHandler == null || !videoHandler.isReady()) {
                    listener.onFailedToReceiveAd(adClientView, "Error displaying rewarded ad");
                } else {
                    videoHandler.show(adUnitId);
                }
            }

            @Override
            public void destroy() {
                if (videoHandler != null) {
                    // Clears the handler's cached video, then quits the SDK Looper that init
                    // started.
                    videoHandler.clearVideoCache();
                }
                quitSdkLooper();
            }
        };
    }

    @Override
    public NativeAdWrapper getProvidedNativeAd(@NonNull Context context, @NonNull AdClientNativeAd adClientNativeAd) throws Exception {
        return new MobVistaNativeAdapter(context, adClientNativeAd, applicationId, apiKey, adUnitId);
    }
}
