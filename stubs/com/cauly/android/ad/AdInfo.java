// Stand-in for the Cauly SDK (com.cauly.android.ad): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.cauly.android.ad;

public class AdInfo {
    public void initData(String appCode, String adType, String gender, String age, String gps,
                         String effect, String dynamicReloadInterval, int reloadInterval, boolean threadPriority) {
    }
}
