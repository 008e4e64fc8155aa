// Stand-in for the YouAppi SDK (com.youappi.ai.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.youappi.ai.sdk.ads;

public enum YAErrorCode {
    NO_FILL
}
