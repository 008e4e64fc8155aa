// Stand-in for the AerServ SDK (com.aerserv.sdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.aerserv.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AerServBanner extends FrameLayout {
    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner configure(AerServConfig config) {
        config.failLater();
        return this;
    }

    public void pause() {
    }

    public void play() {
    }

    public void kill() {
    }
}
