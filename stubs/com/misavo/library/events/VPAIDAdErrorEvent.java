// Stand-in for the MisaVo video ad library (com.misavo.library): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.misavo.library.events;

public class VPAIDAdErrorEvent extends VPAIDEvent {
    private final int code;
    private final String message;

    public VPAIDAdErrorEvent(int code, String message) {
        super("AdError");
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
