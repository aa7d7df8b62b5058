/*
 * Gives subclasses a started MainActivity, its WebView and its bridge, plus helpers that drain the
 * main looper. page reads what the WebView last loaded, nextStarted polls for an activity the app
 * launched, and open starts that activity. start runs before every test, so each test gets a new
 * activity and no state carries over.
 */
package in.caltetor.app.sk.karmakandbhaskar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import in.caltetor.yajan.ui.WebAppInterface;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity from its launcher intent, as a launcher does, and hands each test the bridge
 * object that the app registers on its WebView: a test does the page's part by calling it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;
    WebAppInterface bridge;

    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    }

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so the bridge is registered
        // before any test calls it.
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.myWebView);
        // Looked up by the name WebBrowser registers, so this is the same object that page scripts
        // call.
        bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    /**
     * The last address or script loaded in view, once the main thread has run what was posted.
     */
    static String page(WebView view) {
        // runJs posts its script, so the main looper must run first or the last loaded URL would
        // be stale.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    String page() {
        return page(webView);
    }

    /**
     * The next activity the app started, waiting up to five seconds for other threads' work.
     */
    Intent nextStarted() throws InterruptedException {
        // 250 tries with 20 ms sleeps give about five seconds, time for a download thread to
        // finish and post.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Starts the screen that the app asked for last.
     */
    <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, nextStarted()).setup().get();
    }
}
