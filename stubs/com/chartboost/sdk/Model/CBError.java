// Stand-in for the Chartboost SDK: only the members the app calls; it serves no ads and makes no network traffic.
package com.chartboost.sdk.Model;

public final class CBError {
    private CBError() {
    }

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
