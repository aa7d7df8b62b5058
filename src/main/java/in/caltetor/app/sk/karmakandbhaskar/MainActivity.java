/*
 * Hosts the app's web interface and forwards Android events into it. onCreate wires the toolbar,
 * navigation drawer and option menu into a single WebBrowser kept in the static field wb, then
 * loads a bundled HTML page. The page's query string carries the app id, the device's ANDROID_ID
 * and a random request id. Every later callback (back press, menus, action modes, activity results
 * and lifecycle steps) is handed to wb, either as a method call or as a JavaScript call on
 * dev.app.callback. Because of this, wb must exist before any of these callbacks arrive.
 */
package in.caltetor.app.sk.karmakandbhaskar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.multidex.MultiDex;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import in.caltetor.yajan.ui.NavigationDrawer;
import in.caltetor.yajan.ui.OptionMenu;
import in.caltetor.yajan.ui.WebBrowser;

import java.util.Random;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so the same WebBrowser is reachable from outside this activity; onCreate replaces it
     * each time the activity is created.
     */
    public static WebBrowser wb;
    NavigationDrawer nd;
    TextView textView;
    OptionMenu op;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Used only to build the requestId query parameter.
        Random ran = new Random();


        // The device's ANDROID_ID string, passed to the page unchanged as the deviceId parameter.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);


        WebView myWebView = findViewById(R.id.myWebView);
        wb = new WebBrowser(this, myWebView);

        // The drawer helper gets the same toggle and layout that were wired above, so the drawer
        // it controls is the one the toolbar opens.
        nd = new NavigationDrawer(this, navigationView, toolbar, toggle, drawer);
        nd.hideToolbarIcon();
        op = new OptionMenu(this);
        // The browser must receive the drawer and option menu before load so that the page can use
        // them.
        wb.setNavigationDrawer(nd);
        wb.setOptionMenu(op);


        wb.setHashingSalt("HASHING_SALT_PLACEHOLDER");
        wb.setEncryptionSalt("ENCRYPTION_SALT_PLACEHOLDER");

        // nextInt(9998889) returns 0 to 9998888, and the text "1111" is appended to it, so 42
        // becomes requestId=421111.
        wb.load("file:///android_asset/index.html?appId=in.caltetor.app.sk.karmakandbhaskar&deviceId=" + deviceId+"&requestId="+ran.nextInt(9998889)+"1111");

    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called here; the browser alone decides what a back
        // press does.
        wb.onClickBackButton();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Runs after the XML menu is inflated, so the browser can change or add to it.
        wb.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and never reaches the browser.
            return true;
        }
        wb.onOptionsItemSelected(item);

        return super.onOptionsItemSelected(item);
    }

    public void onContextualMenuItemClicked(MenuItem item) {
        wb.onContextualMenuItemClicked(item);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        wb.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        wb.onActionModeFinished(mode);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        // The page handles the item first, then the drawer closes.
        wb.onNavigationItemSelected(item);

        // Closing the drawer comes after the page handles the item, so the page sees the selection
        // before the drawer animates shut.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Each lifecycle method calls super first and then notifies the page through a matching
        // JavaScript callback.
        wb.runJs("dev.app.callback._onUserLeaveHint()");
    }

    @Override
    public void onStart() {
        super.onStart();

        wb.runJs("dev.app.callback._onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        wb.runJs("dev.app.callback._onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        wb.runJs("dev.app.callback._onPouse()");
    }

    @Override
    public void onStop() {
        super.onStop();
        wb.runJs("dev.app.callback._onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy sends the same callback as onStop.
        wb.runJs("dev.app.callback._onStop()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        wb.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so that later code can load classes
        // from the secondary dex files.
        MultiDex.install(this);
    }
}
