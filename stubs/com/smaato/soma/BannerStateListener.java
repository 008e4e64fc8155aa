// Stand-in for the Smaato SOMA SDK (com.smaato.soma): only the members the app calls; it serves no ads and makes no network traffic.
package com.smaato.soma;

import com.smaato.soma.exception.ClosingLandingPageFailed;

public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView baseView);

    void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed;
}
