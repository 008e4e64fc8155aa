// Stand-in for the Mobvista SDK (com.mobvista.msdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The plugin never finishes loading, so callers waiting for it give up. */
public class MobVistaSDK {
    public enum PLUGIN_LOAD_STATUS {
        INITIAL, COMPLETED
    }

    public Map<String, String> getMVConfigurationMap(String applicationId, String apiKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", applicationId);
        map.put("appKey", apiKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
    }

    public void preload(Map<String, Object> properties) {
    }

    public PLUGIN_LOAD_STATUS getStatus() {
        return PLUGIN_LOAD_STATUS.INITIAL;
    }
}
