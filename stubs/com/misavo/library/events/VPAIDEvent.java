// Stand-in for the MisaVo video ad library (com.misavo.library): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.misavo.library.events;

public class VPAIDEvent {
    private final String type;

    public VPAIDEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
