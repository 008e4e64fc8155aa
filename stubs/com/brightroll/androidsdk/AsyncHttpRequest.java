// Stand-in for the BrightRoll SDK (com.brightroll.androidsdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.brightroll.androidsdk;

public class AsyncHttpRequest {
    private final String responseContent;

    public AsyncHttpRequest(String responseContent) {
        this.responseContent = responseContent;
    }

    public String getResponseContent() {
        return responseContent;
    }
}
