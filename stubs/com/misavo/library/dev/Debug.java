// Stand-in for the part of the MisaVo video ad library (com.misavo.library) missing from the tree: only the members the in-tree library classes call; it plays no ads and makes no network traffic.
package com.misavo.library.dev;

import android.util.Log;

public class Debug {
    private static final String TAG = "MisaVo";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
