package org.openintents.distribution;

import android.app.Activity;
import android.view.Menu;

/**
 * Distribution-specific additions to a screen's options menu. This build is distributed without
 * extra items (no about or update screens), so nothing is added.
 */
public class DistributionLibrary {

    private final Activity activity;

    public DistributionLibrary(Activity activity) {
        this.activity = activity;
    }

    public void addMenuItems(Menu menu) {
    }
}
