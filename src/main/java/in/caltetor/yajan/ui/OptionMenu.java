/*
 * Keeps the page's menu entries in two parallel lists, a title and a command at each index, and
 * adds the titles to whatever Menu onCreateOptionsMenu is given. Changes to the lists show only
 * after update asks the activity to rebuild its menu.
 */
package in.caltetor.yajan.ui;

import android.app.Activity;
import android.view.Menu;

import java.util.ArrayList;

/**
 * The options menu items that the page adds, shown after the app's own menu.
 */
public class OptionMenu {
    Activity activity;
    ArrayList<String> itemList = new ArrayList<String>();
    /**
     * The command given with each title, at the title's index.
     */
    ArrayList<String> commandList = new ArrayList<String>();

    public OptionMenu(Activity activity) {
        this.activity = activity;
    }

    public void addItem(String title) {
        // A title with no command gets "", so both lists stay the same length.
        addItem(title, "");
    }

    public void addItem(String title, String command) {
        itemList.add(title);
        commandList.add(command);
    }

    public void removeItem(int index) {
        // Both lists lose the same index, so titles and commands stay paired; an index out of
        // range throws.
        itemList.remove(index);
        commandList.remove(index);
    }

    public void clear() {
        itemList.clear();
        commandList.clear();
    }

    /**
     * Has the activity build its options menu again, which calls onCreateOptionsMenu.
     */
    public void update() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.invalidateOptionsMenu();
            }
        });
    }

    public void onCreateOptionsMenu(Menu menu) {
        for (String title : itemList) {
            menu.add(title);
        }
    }
}
