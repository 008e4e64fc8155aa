// Stand-in for part of the NorneRa (In Loco Media) SDK internals the in-tree NorneRa facade calls: only the members called; it serves nothing and makes no network traffic.
package com.nornera.android.ads;

import android.content.Context;

/**
 * Stand-in for the SDK's options store: keeps the options in memory, one store per process.
 */
public class c {

    private static c instance;

    private String mapsKey;
    private String mapsSecret;
    private String adsKey;
    private boolean logEnabled;
    private boolean locationTrackingEnabled;
    private long cacheSize;
    private String[] developmentDevices = new String[0];
    private boolean developmentEnvironment;

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public static synchronized void b(Context context) {
        instance = null;
    }

    public void a() {
        mapsKey = null;
        mapsSecret = null;
        adsKey = null;
        logEnabled = false;
        locationTrackingEnabled = false;
        cacheSize = 0;
        developmentDevices = new String[0];
        developmentEnvironment = false;
    }

    public void a(String mapsKey, String mapsSecret) {
        this.mapsKey = mapsKey;
        this.mapsSecret = mapsSecret;
    }

    public String b() {
        return mapsKey;
    }

    public String c() {
        return mapsSecret;
    }

    public void a(String adsKey) {
        this.adsKey = adsKey;
    }

    public String d() {
        return adsKey;
    }

    public void a(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean f() {
        return logEnabled;
    }

    public void b(boolean locationTrackingEnabled) {
        this.locationTrackingEnabled = locationTrackingEnabled;
    }

    public boolean g() {
        return locationTrackingEnabled;
    }

    public void a(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long e() {
        return cacheSize;
    }

    public void a(String... developmentDevices) {
        this.developmentDevices = developmentDevices;
    }

    public boolean h() {
        return developmentEnvironment || developmentDevices.length > 0;
    }

    public void c(boolean developmentEnvironment) {
        this.developmentEnvironment = developmentEnvironment;
    }
}
