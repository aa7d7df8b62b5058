/*
 * Sets up a WebView for the page: JavaScript and DOM storage on, a client that records each page's
 * address, and a WebAppInterface registered as Android. Native code answers the page by posting
 * javascript: URLs through runJs, and the activity's menu, result and action mode events go on to
 * the bridge. The url field ties the cookie methods to the page in view. exportCookieOffline and
 * restoreOfflineCookie carry that page's cookie string through SharedPreferences.
 */
package in.caltetor.yajan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The activity's WebView with the page's bridge object, Android, registered on it. Events of the
 * activity are handed on to the bridge, and answers reach the page through runJs.
 */
public class WebBrowser {
    FragmentActivity fa;
    WebView webView;
    WebAppInterface webAppInterface;
    /**
     * The page's current address, kept here so that the bridge's thread needn't ask the WebView.
     */
    volatile String url = "";

    public WebBrowser(FragmentActivity fa, WebView webView) {
        this.fa = fa;
        this.webView = webView;
        // The bridge and the javascript: URLs of runJs both need JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this WebView, not in another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                // Set as each load starts, so cookie calls follow the address now loading and not
                // only the one given to load.
                url = pageUrl;
            }
        });
        webAppInterface = new WebAppInterface(fa, webView, fa, this);
        // The name under which page scripts and the tests find the bridge object.
        webView.addJavascriptInterface(webAppInterface, "Android");
    }

    public void load(String url) {
        // Set before loading, so a cookie call made just after load uses the new address before
        // onPageStarted runs.
        this.url = url;
        webView.loadUrl(url);
    }

    /**
     * Runs js on the page, on the UI thread.
     */
    public void runJs(final String js) {
        // Posted to the view, so runJs can be called from any thread; the script runs after
        // whatever the UI thread already has queued.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // A javascript: URL runs the script in the current page instead of navigating
                // away.
                webView.loadUrl("javascript:" + js);
            }
        });
    }

    public void debug(boolean on) {
        // Static and process-wide: it covers every WebView in the app, not only this one.
        WebView.setWebContentsDebuggingEnabled(on);
    }

    public void reloadView() {
        webView.reload();
    }

    public void clearCache() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // true also deletes the disk cache, not only the memory cache.
                webView.clearCache(true);
            }
        });
    }

    /**
     * Back in the page's history when it has one; else the page decides what back does.
     */
    public void onClickBackButton() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            runJs("dev.app.callback._onBackPressed()");
        }
    }

    public void setNavigationDrawer(NavigationDrawer nd) {
        webAppInterface.setNavigationMenu(nd);
    }

    public void setOptionMenu(OptionMenu om) {
        webAppInterface.setOptionMenu(om);
    }

    public void setHashingSalt(String salt) {
        webAppInterface.setHashSalt(salt);
    }

    public void setEncryptionSalt(String salt) {
        webAppInterface.setEncSalt(salt);
    }

    public void onCreateOptionsMenu(Menu menu) {
        webAppInterface.onCreateOptionsMenu(menu);
    }

    public void onOptionsItemSelected(MenuItem item) {
        webAppInterface.onOptionsItemSelected(item);
    }

    public void onNavigationItemSelected(MenuItem item) {
        webAppInterface.onNavigationItemSelected(item);
    }

    public void onContextualMenuItemClicked(MenuItem item) {
        webAppInterface.onContextualMenuItemClicked(item);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        webAppInterface.onActivityResult(requestCode, resultCode, data);
    }

    public void onActionModeStarted(ActionMode mode) {
        webAppInterface.onActionModeStarted(mode);
    }

    public void onActionModeFinished(ActionMode mode) {
        webAppInterface.onActionModeFinished(mode);
    }

    public void setCookie(String name, String value) {
        // The cookie goes to the address in url, that is, to whatever page is current at the call.
        CookieManager.getInstance().setCookie(url, name + "=" + value);
    }

    /**
     * The value of the named cookie of the current address; "" when it has none.
     */
    public String getCookie(String key) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            // CookieManager gives text such as "a=1; b=2"; each part is trimmed and split at its
            // first '=' only, so "t=x=y" gives the value "x=y".
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals(key)) {
                    // A cookie with no '=' counts as having an empty value.
                    return pair.length > 1 ? pair[1] : "";
                }
            }
        }
        return "";
    }

    SharedPreferences cookieStore() {
        return fa.getSharedPreferences("offlineCookies", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the current address's cookies, for restoreOfflineCookie to set back later.
     */
    public void exportCookieOffline() {
        // Stores the whole cookie string; when the address has no cookies the value is null, and
        // putString with null removes the key.
        cookieStore().edit().putString("cookies", CookieManager.getInstance().getCookie(url)).apply();
    }

    public void restoreOfflineCookie() {
        String cookies = cookieStore().getString("cookies", null);
        if (cookies != null) {
            // Each stored part is set again on the address current now, which may differ from the
            // one exported.
            for (String cookie : cookies.split(";")) {
                CookieManager.getInstance().setCookie(url, cookie.trim());
            }
        }
    }
}
