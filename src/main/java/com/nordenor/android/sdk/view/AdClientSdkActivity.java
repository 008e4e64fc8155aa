package com.nordenor.android.sdk.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity the SDK shows full-screen ads in; ad web clients finish it when a link leaves the ad.
 */
public class AdClientSdkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
