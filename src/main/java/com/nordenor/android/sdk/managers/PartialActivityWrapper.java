/*
 * Forwards a fixed set of Context and Activity calls (resources, theme, window, activity launches,
 * system services, assets, packages, content, preferences, databases, service binding and
 * permission checks) to another Activity that a subclass returns from getDelegate. getDelegate is
 * called again on every forwarded call, so each call reaches whichever activity it returns at that
 * moment. Any Activity method not overridden here still runs against this object's own base state.
 * A subclass must be able to return a non-null delegate before any forwarded method is used.
 */
package com.nordenor.android.sdk.managers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class PartialActivityWrapper extends Activity {

    /**
     * Protected so that only subclasses, which supply the delegate, can create instances.
     */
    protected PartialActivityWrapper() {}

    /**
     * Called once per forwarded call and not cached; a null result makes that call throw
     * NullPointerException.
     */
    protected abstract Activity getDelegate();

    @Override
    public Resources getResources() {
        return getDelegate().getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        return getDelegate().getTheme();
    }

    @Override
    public Window getWindow() {
        return getDelegate().getWindow();
    }

    @Override
    public void startActivity(Intent intent) {
        getDelegate().startActivity(intent);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public Object getSystemService(String serviceName) {
        return getDelegate().getSystemService(serviceName);
    }

    /**
     * Only this override carries an API-level annotation; the forwarding itself is the same as in
     * the other methods.
     */
    @TargetApi(14)
    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        getDelegate().registerComponentCallbacks(callback);
    }

    @Override
    public AssetManager getAssets() {
        return getDelegate().getAssets();
    }

    @Override
    public PackageManager getPackageManager() {
        return getDelegate().getPackageManager();
    }

    @Override
    public ContentResolver getContentResolver() {
        return getDelegate().getContentResolver();
    }

    @Override
    public Looper getMainLooper() {
        return getDelegate().getMainLooper();
    }

    @Override
    public Context getApplicationContext() {
        // Returns the delegate's application context, not one derived from this wrapper.
        return getDelegate().getApplicationContext();
    }

    @Override
    public String getPackageName() {
        return getDelegate().getPackageName();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return getDelegate().getApplicationInfo();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Preferences, databases and bound services below all belong to the delegate, so data
        // written through the wrapper and through the delegate is the same data.
        return getDelegate().getSharedPreferences(name, mode);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return getDelegate().openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public boolean deleteDatabase(String name) {
        return getDelegate().deleteDatabase(name);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        return getDelegate().bindService(intent, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        getDelegate().unbindService(conn);
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        // Permission results come from the delegate's context, with the pid and uid passed through
        // unchanged.
        return getDelegate().checkPermission(permission, pid, uid);
    }

    @Override
    public int checkCallingOrSelfPermission(String permission) {
        return getDelegate().checkCallingOrSelfPermission(permission);
    }
}
