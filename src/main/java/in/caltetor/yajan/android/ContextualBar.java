/*
 * Rebuilds an action mode's menu from a list of string titles and sends taps on those items to one
 * callback. Callers add titles with addItem. When an action mode starts, onActionModeStarted
 * stores it, wipes its menu and adds one item per title. update repeats that rebuild for the
 * running mode. Between onActionModeFinished and the next start, actionMode is null, so clear,
 * initItem and update must not be called then.
 */
package in.caltetor.yajan.android;

import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

public class ContextualBar {
    /**
     * Null until onActionModeStarted and again after onActionModeFinished.
     */
    ActionMode actionMode;
    FragmentActivity fa;
    ArrayList<String> itemList;
    ContextualBarCallback callback;


    public ContextualBar(FragmentActivity fa, ContextualBarCallback callback) {
        this.fa = fa;
        actionMode = null;
        itemList = new ArrayList<String>();
        this.callback = callback;
    }

    public void addItem(String item) {
        itemList.add(item);
    }

    public void clearItem() {
        itemList.clear();
    }

    public void onActionModeStarted(ActionMode actionMode) {
        this.actionMode = actionMode;
        clear();
        initItem();

    }

    public void clear() {
        Menu menu = actionMode.getMenu();
        // The menu is wiped only when there are titles to replace it with; with an empty list, the
        // mode keeps its own items.
        if (itemList.size() > 0) {
            menu.clear();

        }
    }

    public void update() {
        clear();
        initItem();
    }

    public void initItem() {
        Menu menu = actionMode.getMenu();
        final ContextualBar instance = this;
        // Items are added in list order, and duplicate titles each become a separate item.
        for (int i = 0; i < itemList.size(); i++) {
            menu.add(itemList.get(i)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    callback.callback(menuItem, instance);
                    // Returning false leaves the click unconsumed, so further handlers may still
                    // run.
                    return false;
                }
            });


        }
    }

    public void onContextualMenuItemClicked(MenuItem item) {
        callback.callback(item, this);
    }

    public void onActionModeFinished(ActionMode actionMode) {
        this.actionMode = null;
    }

}
