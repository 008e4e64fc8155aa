/*
 * Reports VideMob load results for one client view; it implements no SDK interface, and
 * publisherId is only stored. A load reports receipt then success, a failure reports an
 * unsuccessful load then the failure.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.cydersoft.sdk.ShowAdManagerSDK;

public class ClientVideMobListener extends AbstractListener {

    public final String publisherId;
    private final AbstractAdClientView adClientView;

    public ClientVideMobListener(final String publisherId, final AbstractAdClientView adClientView) {
        super(AdNetwork.VIDE_MOB);
        this.publisherId = publisherId;
        this.adClientView = adClientView;
    }

    public void onAdLoaded() {
        onReceivedAd(adClientView);
        onLoadedAd(adClientView, true);
    }

    public void onAdFailedToLoad(String message) {
        onLoadedAd(adClientView, false);
        // The SDK's wait time is appended, e.g. message "No fill" with a wait of 3000 gives "No
        // fill Ad could be shown in 3000 ms".
        String errMsg = message + " Ad could be shown in " + ShowAdManagerSDK.whenAdCouldBeShown(adClientView.getContext()) + " ms";
        onFailedToReceiveAd(adClientView, errMsg);
    }
}
