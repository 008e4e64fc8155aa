// Stand-in for the Mobvista SDK (com.mobvista.msdk): only the members the app calls; it serves no ads and makes no network traffic.
package com.mobvista.msdk;

public final class MobVistaConstans {
    public static boolean PRELOAD_RESULT_IN_SUBTHREAD = false;
    public static boolean INIT_UA_IN = false;

    private MobVistaConstans() {
    }
}
