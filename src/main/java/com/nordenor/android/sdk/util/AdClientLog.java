/*
 * Static logging calls that forward to android.util.Log. String.valueOf turns a null message into
 * the text "null" before it is logged.
 */
package com.nordenor.android.sdk.util;

import android.util.Log;

/**
 * Log calls of the ad SDK; a null throwable logs the message alone.
 */
public final class AdClientLog {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private AdClientLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
