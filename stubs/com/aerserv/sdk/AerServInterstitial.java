// Stand-in for the AerServ SDK (com.aerserv.sdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.aerserv.sdk;

public class AerServInterstitial {
    public AerServInterstitial(AerServConfig config) {
        config.failLater();
    }

    public void show() {
    }

    public void pause() {
    }

    public void play() {
    }

    public void kill() {
    }
}
