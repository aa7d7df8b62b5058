// Stand-in for the YouTube player service's activity base, which no registry serves: a plain
// Activity, so that the app's YouTube screen runs.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Plain Activity; the library's one drives its player views' lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
