// Stand-in for the Vdopia lightweight SDK (com.vdopia.ads.lw): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.vdopia.ads.lw;

public interface LVDOAd {
    boolean isReady();
}
