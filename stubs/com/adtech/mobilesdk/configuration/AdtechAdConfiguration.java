// Stand-in for the adtech mobile SDK (Advertising.com, com.adtech.mobilesdk): only the members the ad adapters call; it serves no ads and makes no network traffic.
package com.adtech.mobilesdk.configuration;

public class AdtechAdConfiguration {
    public AdtechAdConfiguration(String applicationName) {
    }

    public void setAlias(String alias) {
    }

    public void setDomain(String domain) {
    }

    public void setNetworkId(Integer networkId) {
    }

    public void setSubnetworkId(Integer subnetworkId) {
    }
}
