// Stand-in for the Millennial Media SDK 5 (com.millennialmedia.android): only the members the ad listeners call; plain stand-in: it serves no ads and makes no network traffic.
package com.millennialmedia.android;

public class MMException extends Exception {
    private final int code;

    public MMException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
