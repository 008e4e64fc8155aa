// Stand-in for the Smaato SOMA SDK (com.smaato.soma): only the members the app calls; it serves no ads and makes no network traffic.
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {
    public AdReceiveFailed(Throwable cause) {
        super(cause);
    }
}
