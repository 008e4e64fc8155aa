// Stand-in for the Smaato SOMA SDK (com.smaato.soma): only the members the app calls; it serves no ads and makes no network traffic.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    ErrorCode getErrorCode();

    String getErrorMessage();
}
