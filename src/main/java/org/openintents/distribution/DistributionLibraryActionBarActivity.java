package org.openintents.distribution;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's screens: an AppCompat action-bar activity that carries the distribution
 * helper, which subclasses ask to add its items to their options menu.
 */
public class DistributionLibraryActionBarActivity extends ActionBarActivity {

    protected DistributionLibrary distribution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        distribution = new DistributionLibrary(this);
    }
}
