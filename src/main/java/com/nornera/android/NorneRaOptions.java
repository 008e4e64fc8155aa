/*
 * Keeps one shared options object, built from the application context, and forwards every setter
 * and getter to the object that c.a returns for that context, so this class holds no option values
 * itself. getInstance creates the shared object lazily, newInstance replaces it after clearing
 * stored options, and reset calls c.b and drops it so the next getInstance builds a fresh one.
 */
package com.nornera.android;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.ads.c;

@SuppressLint("CommitPrefEdits")
public class NorneRaOptions {

    private final Context mContext;

    private NorneRaOptions(Context context, boolean clear) {
        // Holding the application context rather than the caller's context keeps the shared
        // instance from retaining an Activity.
        mContext = context.getApplicationContext();

        // Only newInstance passes true, so getInstance never wipes existing options.
        if(clear){
            clear();
        }
    }

    private static NorneRaOptions sInstance;

    public synchronized static NorneRaOptions getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (sInstance == null) {
            sInstance = new NorneRaOptions(context, false);
        }
        return sInstance;
    }

    public synchronized static NorneRaOptions newInstance(Context context) {
        sInstance = new NorneRaOptions(context, true);
        return sInstance;
    }

    public static void reset(Context context) {
        c.b(context);
        sInstance = null;
    }

    public void clear(){
        c.a(mContext).a();
    }

    public void setMapsKey(String mapsKey, String mapsSecret) {
        c.a(mContext).a(mapsKey, mapsSecret);
    }

    public String getMapsKey() {
        return c.a(mContext).b();
    }

    public String getMapsSecret() {
        return c.a(mContext).c();
    }

    public void setAdsKey(String key) {
        c.a(mContext).a(key);
    }

    public String getAdsKey() {
        return c.a(mContext).d();
    }

    public void setLogEnabled(boolean enabled) {
        c.a(mContext).a(enabled);
    }

    public boolean isLogEnabled() {
        return c.a(mContext).f();
    }

    public void setLocationTrackingEnabled(boolean enabled) {
        c.a(mContext).b(enabled);
    }

    public boolean isLocationTrackingEnabled() {
        return c.a(mContext).g();
    }

    public void setCacheSize(long size) {
        c.a(mContext).a(size);
    }

    public long getCacheSize() {
        return c.a(mContext).e();
    }

    public void setDevelopmentDevices(String ...devices){
        c.a(mContext).a(devices);
    }

    public boolean isDevelopmentEnvironment(){
        return c.a(mContext).h();
    }

    @Deprecated
    public void setDevelopmentEnvironment(boolean enabled) {
        c.a(mContext).c(enabled);
    }
}
