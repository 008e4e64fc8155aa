// Stand-in for the Tapjoy SDK (com.tapjoy): only the members the app calls; it serves no ads and makes no network traffic.
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
