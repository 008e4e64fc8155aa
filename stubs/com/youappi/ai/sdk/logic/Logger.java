// Stand-in for the YouAppi SDK (com.youappi.ai.sdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.youappi.ai.sdk.logic;

public final class Logger {
    private Logger() {
    }

    public interface LogListener {
        void log(String tag, String message);
    }
}
