/*
 * Drives MainActivity under Robolectric and checks what the page in its WebView sees and controls.
 * Most tests call a method of bridge, the object the page calls, and then read page(), the last
 * address the WebView was told to load; each event reaches the page as a javascript: call on a
 * dev.* callback. AppTest supplies activity, bridge, webView and the helpers. Tests also call
 * page() and drop its result before reading views, relying on it to let the work the bridge queued
 * run first. Lifecycle, menus, title bar, dialogs, device facts, cookies, phone actions and speech
 * each get their own test.
 */
package in.caltetor.app.sk.karmakandbhaskar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsToolbarDrawerAndPage() {
        // ANDROID_ID is fixed so that the page address can be matched: it goes in as deviceId=d1.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        // A second MainActivity is built from the launch intent and stopped after create, so the
        // page that onCreate loads is checked before any start or resume.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launchIntent()).create();
        WebView view = app.get().findViewById(R.id.myWebView);
        // The address carries the app id, the device id and a requestId; the pattern only asks
        // that the requestId be digits ending in 1111, with \d+ taking the rest.
        assertTrue(page(view).matches("file:///android_asset/index\\.html\\?appId=" + BuildConfig.APPLICATION_ID
                + "&deviceId=d1&requestId=\\d+1111"));
        assertNotNull(app.get().getSupportActionBar());
        DrawerLayout drawer = app.get().findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so the next line sees it open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // What the page is told before the page's view is attached runs once it is, in order.
        app.start().resume().visible();
        // page() shows only the newest call, so each step checks just the last one: after the
        // whole start-resume-visible chain that is _onResume.
        assertEquals("javascript:dev.app.callback._onResume()", page(view));
        app.userLeaving();
        assertEquals("javascript:dev.app.callback._onUserLeaveHint()", page(view));
        app.pause();
        assertEquals("javascript:dev.app.callback._onPouse()", page(view));
        app.stop();
        assertEquals("javascript:dev.app.callback._onStop()", page(view));
        // restart ends in onStart, so _onStart is the last thing the page is told.
        app.restart();
        assertEquals("javascript:dev.app.callback._onStart()", page(view));
        app.destroy();
        // After destroy the page's last call is the stop callback again.
        assertEquals("javascript:dev.app.callback._onStop()", page(view));
    }

    @Test
    public void backKeyGoesToThePage() {
        // Back is handed to the page instead of closing the activity, which is why the activity
        // must not be finishing.
        activity.onBackPressed();
        assertEquals("javascript:dev.app.callback._onBackPressed()", page());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void optionsMenuThePageBuilds() {
        // Three items go in and index 2 is removed, so indexes count from zero and only Home and
        // About remain.
        bridge.addOptionMenu("Home");
        bridge.addOptionMenu("About", "about");
        bridge.addOptionMenu("Gone");
        bridge.removeOptionMenu(2);
        // The toolbar menu is rebuilt only by updateOptionMenu, carried out by the page() call
        // after it.
        bridge.updateOptionMenu();
        page();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(3, menu.size());
        // The toolbar's own settings item comes first, so the page's Home and About follow it and
        // About sits at index 2 of 3.
        assertEquals(R.id.action_settings, menu.getItem(0).getItemId());
        assertEquals("About", menu.getItem(2).getTitle());

        // The page is told the selected item by its title, 'About', not by the second argument
        // given to addOptionMenu.
        activity.onOptionsItemSelected(menu.getItem(2));
        assertEquals("javascript:dev.optionMenu.callback._onOptionMenuItemSelected('About')", page());
        // The settings item is consumed without telling the page: page() still shows the earlier
        // About call.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertEquals("javascript:dev.optionMenu.callback._onOptionMenuItemSelected('About')", page());

        // Clearing removes only the page's items; the settings item stays, leaving a size of 1.
        bridge.clearOptionMenu();
        bridge.updateOptionMenu();
        page();
        assertEquals(1, menu.size());
    }

    @Test
    public void drawerMenuThePageBuilds() {
        bridge.addNavigationMenu("Home");
        bridge.addNavigationMenu("About", "about");
        bridge.addNavigationMenu("Gone");
        // As with the options menu, index 2 is Gone; the drawer has no built-in item, so two
        // remain.
        bridge.removeNavigationMenu(2);
        bridge.updateNavigationMenu();
        page();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(2, menu.size());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Selecting a drawer item tells the page its title and also starts closing the drawer.
        activity.onNavigationItemSelected(menu.getItem(1));
        assertEquals("javascript:dev.navigationMenu.callback._onNavigationMenuItemSelected('About')", page());
        // The drawer slides shut as frames are drawn: draw the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies the slide's final position, after which the drawer reports closed.
        drawer.computeScroll();
        page();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        bridge.clearNavigationMenu();
        bridge.updateNavigationMenu();
        page();
        // Clearing leaves the drawer menu with no items at all.
        assertEquals(0, menu.size());
    }

    @Test
    public void titleBar() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        bridge.setTitle("Puja");
        // The color string is parsed as opaque RGB: #336699 becomes 0xff336699.
        bridge.setNavigationbarBackground("#336699");
        // The alpha is set on the whole toolbar view.
        bridge.setNavigationbarAlpha(0.5f);
        bridge.hideTitleBar();
        bridge.showNavigationIcon();
        // All five changes are carried out by this one page() call; the title, color and icon are
        // set even while the bar is GONE.
        page();
        assertEquals("Puja", toolbar.getTitle());
        assertEquals(0xff336699, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(0.5f, toolbar.getAlpha(), 0f);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertNotNull(toolbar.getNavigationIcon());

        // Showing the bar and hiding the icon undo the earlier steps after the next page().
        bridge.showTitleBar();
        bridge.hideNavigationIcon();
        page();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertNull(toolbar.getNavigationIcon());
    }

    @Test
    public void contextualBarShowsThePageLabels() {
        // The page's label is registered before any action mode starts.
        bridge.addContectualItem("Copy");
        ActionMode mode = webView.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add("Platform");
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        // Only the page's item is left: the 'Platform' entry that the callback added does not stay
        // in the menu.
        assertEquals(1, mode.getMenu().size());
        MenuItem copy = mode.getMenu().getItem(0);
        assertEquals("Copy", copy.getTitle());

        // Clicking a contextual item sends its title to the contextual callback.
        activity.onContextualMenuItemClicked(copy);
        assertEquals("javascript:dev.contextualMenu.callback._onContextualMenuItemSelected('Copy')", page());
    }

    @Test
    public void toastProgressAndAlerts() {
        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        bridge.showProgressBar("Loading");
        // The progress dialog is found as the latest dialog shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The value 40 is set between show and hide; only the hiding is checked.
        bridge.changeProgressBar(40);
        bridge.hideProgressBar();
        assertFalse(progress.isShowing());

        bridge.alertOK("Done", "All saved");
        // Each button reaches the page as its own callback: OK here, then NO and YES below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:dev.control.callback._callbackAlertOK()", page());
        bridge.alertYesNo("Delete", "Sure?");
        AlertDialog yesNo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure?", shadowOf(yesNo).getMessage());
        yesNo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:dev.control.callback._callbackAlertNO()", page());
        // A second Yes/No dialog is opened because the first one closed on its negative button.
        bridge.alertYesNo("Delete", "Sure?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:dev.control.callback._callbackAlertYES()", page());
    }

    @Test
    public void deviceAndNetworkFacts() throws Exception {
        // These values come from the build: version name 1.0 and version code 1.
        assertEquals("1.0", bridge.getVersionName());
        assertEquals(1, bridge.getBuildVersion());
        assertEquals(BuildConfig.APPLICATION_ID, bridge.getApplicationId());
        assertEquals(Build.VERSION.SDK_INT, bridge.getApiVersion());
        // The device type is the fixed string android.
        assertEquals("android", bridge.getDeviceType());
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                bridge.getDeviceId());
        // The extra is put on the activity's intent after start and is still seen, so the bridge
        // reads the intent at call time.
        activity.getIntent().putExtra("command", "open");
        assertEquals("open", bridge.getActivityExtraData("command"));
        // Under Robolectric the network reads as connected, but not over Wi-Fi.
        assertTrue(bridge.isInternetConnected());
        assertFalse(bridge.isWifiConnected());

        // getIp is the first IPv4 address of those the interface list names, if it names any.
        String ipv4 = "";
        for (String entry : bridge.getInterfaceList().split(",")) {
            String ip = entry.substring(entry.indexOf('=') + 1);
            // Only the first dotted quad is kept; when none matches, getIp must return the empty
            // string.
            if (ipv4.isEmpty() && ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
                ipv4 = ip;
            }
        }
        assertEquals(ipv4, bridge.getIp());
        // Loopback addresses are left out of the list.
        assertFalse(bridge.getInterfaceList().contains("127.0.0.1"));
        for (String name : Arrays.asList("lo", "eth0", "wlan0")) {
            // The leading | lets the pattern match the empty string, so a MAC is either empty or
            // six lowercase hex pairs joined by colons.
            assertTrue(bridge.getMACAddress(name).matches("|([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        }
        // An unknown interface gives an empty string, not null or an exception.
        assertEquals("", bridge.getMACAddress("no-such-interface"));
    }

    @Test
    public void cookiesCacheAndReload() {
        bridge.setCookie("user", "ram");
        assertEquals("ram", bridge.getCookie("user"));
        // A cookie that was never set reads as an empty string.
        assertEquals("", bridge.getCookie("missing"));

        // The exported copy survives removeAllCookies, and restoreCookie puts user=ram back.
        bridge.exportCookie();
        // The null argument passes no callback for when removal completes.
        CookieManager.getInstance().removeAllCookies(null);
        assertEquals("", bridge.getCookie("user"));
        bridge.restoreCookie();
        assertEquals("ram", bridge.getCookie("user"));

        // After page(), the cache clear has included disk files and the WebView has been reloaded
        // exactly once.
        bridge.clearCache();
        bridge.initLocation();
        page();
        assertTrue(shadowOf(webView).didClearCacheIncludeDiskFiles());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void phoneActions() {
        bridge.vibratePhone(300);
        // The shadow vibrator records the duration it was given: 300 ms.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        bridge.dialContactPhone("12345");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:12345"), dial.getData());

        bridge.openUrl("https://app.example/");
        assertEquals(Uri.parse("https://app.example/"), shadowOf(activity).getNextStartedActivity().getData());
        bridge.openApp("com.example.absent", true);
        assertEquals(Uri.parse("market://details?id=com.example.absent"),
                shadowOf(activity).getNextStartedActivity().getData());
        bridge.openApp(BuildConfig.APPLICATION_ID, false);
        // Opening this app's own id starts MainActivity, and the start is recorded on the
        // application rather than on the activity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        bridge.moveToBack();
        // The task goes behind others without the activity finishing.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        bridge.goBackActivity();
        // goBackActivity finishes the activity only after page() lets its queued work run.
        page();
        assertTrue(activity.isFinishing());
    }

    /**
     * The speech engine that the host lacks: it offers Hindi (India).
     */
    @Implements(TextToSpeech.class)
    public static class HindiEngine extends ShadowTextToSpeech {
        /**
         * Only the language list is replaced, so the engine reports hi_IN as its one language;
         * every other call goes to ShadowTextToSpeech.
         */
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return Collections.singleton(new Locale("hi", "IN"));
        }
    }

    @Test
    @Config(shadows = HindiEngine.class)
    public void textToSpeech() {
        bridge.speechTextOpen();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // onInit is fired by hand with SUCCESS, so the rate, pitch and speak calls after it find
        // the engine ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        bridge.setTextSpeechRate(1.5f);
        bridge.setSpeechTextPitch(0.8f);
        bridge.speechTextStart("Om");
        assertEquals("Om", shadowOf(tts).getLastSpokenText());
        // The languages come back as a JSON array of lang and country objects, here built from the
        // single hi-IN locale.
        assertEquals("[{\"lang\":\"hi\",\"country\":\"IN\"}]", bridge.getSpeechTextLanguage());
        // The tag hi-IN ends up as Locale("hi", "IN") on the engine.
        bridge.setTextSpeechLanguage("hi-IN");
        assertEquals(new Locale("hi", "IN"), shadowOf(tts).getCurrentLanguage());
        bridge.speechTextStop();
        bridge.speechTextClose();
        // speechTextClose shuts the engine down.
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void speechToTextTellsThePageTheFirstPhrase() {
        bridge.speechText();
        // The recognizer is started for a result, and the test then answers it with two candidate
        // phrases.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());

        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("what's the time", "whats the time")));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, heard);
        // Only the first candidate reaches the page, wrapped in double quotes, with the apostrophe
        // of what's passed as it is.
        assertEquals("javascript:dev.app.callback._onSpeechTextComplite(\"what's the time\")", page());
    }

    @Test
    public void sumBelowN() {
        // The sum runs over the numbers below n: 0+1+2+3+4 = 10 for 5, and 0 when nothing lies
        // below 0.
        assertEquals(10, bridge.getSum(5));
        assertEquals(0, bridge.getSum(0));
    }
}
