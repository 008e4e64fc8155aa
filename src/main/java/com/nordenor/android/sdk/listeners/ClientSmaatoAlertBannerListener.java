package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.AlertBannerStateListener;

/**
 * Registered under SMAATO for alert banners. Every callback is empty, so this listener reports
 * nothing to the view.
 */
public class ClientSmaatoAlertBannerListener extends AbstractListener implements AlertBannerStateListener {

    private final AbstractAdClientView adClientView;

    public ClientSmaatoAlertBannerListener(final AbstractAdClientView adClientView) {
        super(AdNetwork.SMAATO);
        this.adClientView = adClientView;
    }

    /**
     * Will be called before the application will be left due to the opening of the Landing Page.
     */
    public void onWillLeaveActivity() { }

    /**
     * Will be called before the AlertBanner view will be canceled.
     */
    public void onWillCancelAlert() { }

    /**
     * Will be called before the AlertBanner view will be shown.
     */
    public void onWillShowBanner() { }
}
