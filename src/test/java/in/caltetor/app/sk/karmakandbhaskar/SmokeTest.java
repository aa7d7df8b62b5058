package in.caltetor.app.sk.karmakandbhaskar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import in.caltetor.yajan.ui.WebAppInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void smoke() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("in.caltetor.app.sk.karmakandbhaskar");
        System.out.println("LAUNCH " + launch);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity a = c.get();
        WebView wv = a.findViewById(R.id.myWebView);
        System.out.println("HIST " + (wv.copyBackForwardList().getCurrentItem()==null?null:wv.copyBackForwardList().getCurrentItem().getUrl()) + " size " + wv.copyBackForwardList().getSize());
        ActivityController<MainActivity> c2 = Robolectric.buildActivity(MainActivity.class, launch).create(); System.out.println("CREATE " + shadowOf((WebView) c2.get().findViewById(R.id.myWebView)).getLastLoadedUrl());
        System.out.println("URL " + wv.getUrl() + " LAST " + shadowOf(wv).getLastLoadedUrl());
        WebAppInterface b = (WebAppInterface) shadowOf(wv).getJavascriptInterface("Android");
        b.setCookie("k", "v");
        System.out.println("COOKIE " + b.getCookie("k") + "|" + b.getCookie("x"));
        b.addOptionMenu("A"); b.updateOptionMenu();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.Toolbar t = a.findViewById(R.id.toolbar);
        System.out.println("MENU " + t.getMenu().size());
        System.out.println("IP " + b.getIp() + " " + b.getInterfaceList() + " mac " + b.getMACAddress("eth0") + " wifi " + b.isWifiConnected() + " net " + b.isInternetConnected());
        android.view.ActionMode m = wv.startActionMode(new android.view.ActionMode.Callback() {
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) { return true; }
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) { return false; }
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) { return false; }
            public void onDestroyActionMode(android.view.ActionMode mode) {}
        });
        System.out.println("MODE " + m);
    }
}
