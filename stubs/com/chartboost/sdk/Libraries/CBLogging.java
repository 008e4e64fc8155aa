// Stand-in for the Chartboost SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    private CBLogging() {
    }

    public enum Level {
        NONE, INTEGRATION, ALL
    }
}
