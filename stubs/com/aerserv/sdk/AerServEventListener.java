// Stand-in for the AerServ SDK (com.aerserv.sdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
