// Stand-in for the InMobi SDK 4.x (com.inmobi): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.inmobi.monetization;

public enum IMErrorCode {
    NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
}
