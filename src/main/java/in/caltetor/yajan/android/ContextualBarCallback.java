/*
 * An interface a ContextualBar calls with each clicked item and itself.
 */
package in.caltetor.yajan.android;

import android.view.MenuItem;

/**
 * Told of each click on an item of a ContextualBar.
 */
public interface ContextualBarCallback {
    void callback(MenuItem item, ContextualBar c);
}
