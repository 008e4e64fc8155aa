// Stand-in for the Inneractive SDK (com.inneractive.api.ads.sdk): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
    NO_FILL, CONNECTION_ERROR, SERVER_INTERNAL_ERROR
}
