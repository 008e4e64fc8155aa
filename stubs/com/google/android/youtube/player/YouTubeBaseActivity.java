// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not a served library): a
// plain Activity, as no YouTube player exists here.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
