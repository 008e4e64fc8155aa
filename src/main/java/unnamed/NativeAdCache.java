package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdRenderer;
import com.nordenor.android.sdk.nativeads.ClientNativeAdListener;
import com.nordenor.android.sdk.type.ParamsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maintains a cache of ads ready to be displayed. New ads are requested from the server when
 * loading starts, after an ad has been cached and as ads are removed from the cache.
 */
public class NativeAdCache {
    public interface ReadyListener {
        /**
         * Invoked when the first ad is added to the cache after an empty cache.
         */
        void onReady();
    }

    /**
     * The timestamp comes from uptimeMillis, which does not advance during deep sleep, so the age
     * check in getCachedAd counts awake time only.
     */
    class CacheEntry<T> {
        @NonNull
        final T ad;
        long timestamp;

        CacheEntry(@NonNull final T instance) {
            this.ad = instance;
            this.timestamp = SystemClock.uptimeMillis();
        }
    }

    @NonNull
    private final List<CacheEntry<AdClientNativeAd>> nativeAdCache;
    @Nullable
    private ReadyListener adSourceListener;

    private Context context;
    private HashMap<ParamsType, Object> configuration;

    @NonNull
    private final Handler replenishHandler;
    @NonNull
    private final Runnable replenishRunnable;

    @NonNull
    private final ClientNativeAdListener adListener;

    private boolean loading;
    private boolean scheduled;

    private AdClientNativeAdRenderer renderer;

    public void setRenderer(final AdClientNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    // these following values are durations for retry delay and are in milliseconds:
    private final static int[] replenishDelays = {1000, 3000, 5000, 25000, 60000, 5 * 60 * 1000};
    /**
     * Index into replenishDelays. A failure advances it before the delay is read, so retries wait
     * 3000, 5000, 25000, 60000 and then 300000 ms. A failure at the last index resets it to 0 and
     * schedules nothing, so loading resumes only when getCachedAd posts a refill.
     */
    private int retryIndex;
    private int cachedCount;
    public int getCacheLimit() {
        return 1;
    }

    public AdClientNativeAdRenderer getRenderer() {
        return renderer;
    }

    /*
     * The default cache handler uses the looper of the thread that creates the cache
     */
    public NativeAdCache() {
        this(new ArrayList<CacheEntry<AdClientNativeAd>>(1), new Handler());
    }

    private NativeAdCache(
            @NonNull final List<CacheEntry<AdClientNativeAd>> nativeAdCache,
            @NonNull final Handler replenishCacheHandler) {
        this.nativeAdCache = nativeAdCache;
        this.replenishHandler = replenishCacheHandler;
        this.replenishRunnable = new Runnable() {
            @Override
            public void run() {
                // Clears scheduled first so getCachedAd may post again once this attempt is under
                // way. Each run uses a fresh AdClientNativeAd.
                scheduled = false;
                requestAdIfNeeded(context, createAd(context, configuration));
            }
        };

        this.adListener = new ClientNativeAdListener() {
            @Override
            public void onLoadingAd(final AdClientNativeAd nativeAdInstance, final String message, final boolean completeLoading) {
                // Callbacks for an ad that is not loaded are ignored. A loaded ad resets the
                // backoff, is cached, and fires onReady when it is the only entry. The following
                // request does nothing while the cache holds an ad.
                if ((nativeAdInstance != null) && nativeAdInstance.isAdLoaded()) {
                    loading = false;
                    ++cachedCount;
                    resetBackoff();

                    nativeAdCache.add(new CacheEntry<AdClientNativeAd>(nativeAdInstance));

                    if (nativeAdCache.size() == 1 && adSourceListener != null) {
                        adSourceListener.onReady();
                    }

                    requestAdIfNeeded(context, createAd(context, configuration));
                }
            }

            @Override
            public void onReceivedAd(final AdClientNativeAd nativeAdInstance, final boolean completeLoading) { }

            @Override
            public void onClickedAd(final AdClientNativeAd adClientNativeAd, final boolean userInitiated) { }

            @Override
            public void onFailedToReceiveAd(final AdClientNativeAd nativeAdInstance, final boolean userInitiated) {
                loading = false;

                if (retryIndex >= replenishDelays.length - 1) {
                    resetBackoff();
                } else {
                    advanceBackoff();

                    scheduled = true;
                    replenishHandler.postDelayed(replenishRunnable, currentDelay());
                }
            }
        };

        this.cachedCount = 0;
        this.resetBackoff();
    }

    /**
     * Assigns a listener to be notified when the first ad becomes available to be displayed.
     * @param adSourceListener a listener to notify when an ad is available to display
     */
    public void setAdSourceListener(@Nullable final ReadyListener adSourceListener) {
        this.adSourceListener = adSourceListener;
    }

    /**
     * Performs the initialization steps that require a context and starts loading ads.
     * @param context the activity context of the application
     */
    public void load(@NonNull final Activity context, @NonNull final HashMap<ParamsType, Object> configuration) {
        this.context = context;
        this.configuration = configuration;
        refillCache(context, createAd(context, configuration));
    }

    /**
     * Creates a new Ad wrapper.
     */
    private AdClientNativeAd createAd(final Context context, final HashMap<ParamsType, Object> configuration) {
        final AdClientNativeAd adClientNativeAd = new AdClientNativeAd(context);
        adClientNativeAd.setConfiguration(context, configuration);
        adClientNativeAd.setClientNativeAdListener(adListener);
        adClientNativeAd.setRenderer(renderer);
        return adClientNativeAd;
    }

    private void refillCache(final Context context, final AdClientNativeAd adClientNativeAd) {
        // Loading always starts from an empty cache. Cached ads are destroyed, and counters and
        // backoff are reset before the first request.
        clear();
        requestAdIfNeeded(context, adClientNativeAd);
    }

    /**
     * Removes all the ads from the cache.
     */
    public void clear() {
        for (final CacheEntry<AdClientNativeAd> timestampWrapper : nativeAdCache) {
            timestampWrapper.ad.destroy();
        }
        nativeAdCache.clear();
        replenishHandler.removeMessages(0);
        loading = false;
        scheduled = false;

        cachedCount = 0;
        resetBackoff();
    }

    /**
     * Gets the next ad in the cache that is not older than 15 minutes, or null if none exists.
     * @return the next cached ad
     */
    @Nullable
    public AdClientNativeAd getCachedAd() {
        final long now = SystemClock.uptimeMillis();

        if (!loading && !scheduled) {
            // The refill runs later on the handler, after the entry below has been removed, so
            // requestAdIfNeeded can then proceed.
            replenishHandler.post(replenishRunnable);
        }

        while (!nativeAdCache.isEmpty()) {
            final CacheEntry<AdClientNativeAd> responseWrapper = nativeAdCache.remove(0);
            // Entries aged 15 minutes (900000 ms) or more are dropped, and the next one is tried.
            if (now - responseWrapper.timestamp < 15 * 60 * 1000L) {
                return responseWrapper.ad;
            }
            responseWrapper.ad.destroy();
        }
        return null;
    }


    private void advanceBackoff() {
        if (retryIndex < replenishDelays.length - 1) {
            retryIndex++;
        }
    }

    private void resetBackoff() {
        retryIndex = 0;
    }

    private int currentDelay() {
        if (retryIndex >= replenishDelays.length) {
            retryIndex = replenishDelays.length - 1;
        }
        return replenishDelays[retryIndex];
    }

    /**
     * Requests a new ad from the server if not already requesting a refill and the cache is
     * not full.
     */
    private void requestAdIfNeeded(final Context context, final AdClientNativeAd adClientNativeAd) {
        // Allows at most one load at a time, and only while the cache is empty, matching
        // getCacheLimit of 1.
        if (!loading && adClientNativeAd != null && this.nativeAdCache.size() < 1) {
            loading = true;
            adClientNativeAd.load(context);
        }
    }
}
