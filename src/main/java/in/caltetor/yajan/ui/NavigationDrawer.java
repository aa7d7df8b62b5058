/*
 * Reuses OptionMenu's title and command lists to fill the NavigationView's menu instead of the
 * options menu. It also gives direct control of the Toolbar and of the drawer toggle's icon.
 * update rebuilds the drawer on the UI thread, while the other methods touch their views directly
 * and so need the UI thread from their caller.
 */
package in.caltetor.yajan.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

/**
 * The drawer's menu items that the page adds, kept as OptionMenu keeps its own, and the toolbar
 * above the page.
 */
public class NavigationDrawer extends OptionMenu {
    NavigationView navigationView;
    Toolbar toolbar;
    ActionBarDrawerToggle toggle;

    public NavigationDrawer(Activity activity, NavigationView navigationView, Toolbar toolbar,
                            ActionBarDrawerToggle toggle, DrawerLayout drawerLayout) {
        super(activity);
        this.navigationView = navigationView;
        this.toolbar = toolbar;
        this.toggle = toggle;
    }

    /**
     * Builds the drawer's menu again from the list.
     */
    @Override
    public void update() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Menu menu = navigationView.getMenu();
                // Cleared first, so a rebuild doesn't add every title a second time.
                menu.clear();
                onCreateOptionsMenu(menu);
            }
        });
    }

    public void hideToolbarIcon() {
        // With the indicator off, the toggle stops drawing its drawer icon on the toolbar.
        toggle.setDrawerIndicatorEnabled(false);
    }

    public void showToolbarIcon() {
        toggle.setDrawerIndicatorEnabled(true);
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * color is "#rrggbb".
     */
    public void setToolbarBG(String color) {
        // Color.parseColor throws IllegalArgumentException for text it can't read.
        toolbar.setBackgroundColor(Color.parseColor(color));
    }

    public void setToolbarAlpha(Float alpha) {
        toolbar.setAlpha(alpha);
    }
}
