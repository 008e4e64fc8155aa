// Stand-in for the Millennial Media SDK 6 entry class (MMSDK), read by the in-tree
// com.millennialmedia.AppInfo: only the member read; the SDK is never initialized here.
package com.millennialmedia;

public class MMSDK {
    public static boolean initialized;
}
