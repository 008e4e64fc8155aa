// Stand-in for the old MobFox SDK (com.adsdk.sdk): only the members the ad adapters call; plain stand-in: it serves no ads and makes no network traffic.
package com.adsdk.sdk;

public interface Ad {
}
