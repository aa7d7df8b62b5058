/*
 * Exposes native Android features to the JavaScript running in a WebView: file storage, dialogs,
 * notifications, hashing, device and network details, media players, menus, a database and
 * sharing. Page scripts call the @JavascriptInterface methods directly, and many answer by running
 * a named function under `dev.*` in the page, either through `browser.runJs` or
 * `myWebView.loadUrl("javascript:…")`. Bridge calls do not arrive on the UI thread, so view work
 * goes through `fa.runOnUiThread` or `myWebView.post`. The activity wires it up after
 * construction: `setOptionMenu` and `setNavigationMenu` supply the menus, `setEncSalt` and
 * `setHashSalt` replace the salts, and the activity forwards menu, action-mode and activity-result
 * events to it.
 */
package in.caltetor.yajan.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import in.caltetor.yajan.AWGP.Payment;
import in.caltetor.yajan.android.ContextualBar;
import in.caltetor.yajan.android.ContextualBarCallback;
import in.caltetor.yajan.android.Device;
import in.caltetor.yajan.android.Notification;
import in.caltetor.yajan.android.NotificationService;
import in.caltetor.yajan.data.Encription;
import in.caltetor.yajan.db.DbCollection;
import in.caltetor.yajan.java.net.IP;
import in.caltetor.yajan.media.AudioPlayer;
import in.caltetor.yajan.media.SpeechText;
import in.caltetor.yajan.media.TextSpeech;
import in.caltetor.yajan.media.VideoPlayer;
import in.caltetor.yajan.media.YoutubeVideo;
import in.caltetor.yajan.net.Downloader;
import in.caltetor.yajan.net.WebUri;
import in.caltetor.yajan.security.PHPEncruption;
import in.caltetor.yajan.utils.Pagination;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one WebView, activity and WebBrowser; every bridge method shares the
 * collaborators built in the constructor.
 */
public class WebAppInterface {
    Context mContext;
    ProgressDialog progress;
    WebView myWebView;
    /**
     * Read on every `encode` and `decode` call, so a value set by `setEncSalt` takes effect from
     * the next call.
     */
    String encSalt="APISECRET";
    /**
     * Appended to the input by `getApiHash`, so changing it changes every hash produced
     * afterwards.
     */
    String hashSalt="HASHSALT";
    WebBrowser browser;

    TextSpeech ts;

    /**
     * Request code for the camera capture started by `captureCamareImage`.
     */
    int TAKE_PHOTO_CODE = 0;
    Pagination pageCollection;
    Device device;
    FragmentActivity fa;
    public VideoPlayer videoPlayer;
    public AudioPlayer audioPlayer;
    public YoutubeVideo youtubePlayer;
    NotificationService ns;
    DbCollection db;
    SpeechText st;
    OptionMenu om;
    NavigationDrawer nd;
    /**
     * Passes on every result, including the camera request, whatever its request code, but only
     * after `speechText()` has created `st`; before that, results are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(st!=null) {
            st.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requires `setOptionMenu` to have been called first, because `om` starts as null.
     */
    public void onCreateOptionsMenu(Menu menu) {
        om.onCreateOptionsMenu(menu);
    }
    /**
     * Reports the tapped item to the page by title, e.g. an item "Settings" runs
     * `dev.optionMenu.callback._onOptionMenuItemSelected('Settings')`.
     */
    public void onOptionsItemSelected(MenuItem item) {
        browser.runJs("dev.optionMenu.callback._onOptionMenuItemSelected('"+item.getTitle()+"')");
    }
    public void onNavigationItemSelected(MenuItem item) {
        browser.runJs("dev.navigationMenu.callback._onNavigationMenuItemSelected('"+item.getTitle()+"')");
    }
    /**
     * These three only forward to the contextual bar built in the constructor.
     */
    public void onActionModeStarted(ActionMode mode) {
        cb.onActionModeStarted(mode);
    }
    public void onContextualMenuItemClicked(MenuItem item) {
        cb.onContextualMenuItemClicked(item);
    }
    public void onActionModeFinished(ActionMode mode) {
        cb.onActionModeFinished(mode);
    }
    public void setNavigationMenu(NavigationDrawer _nd) {
        nd=_nd;
    }
    public void setOptionMenu(OptionMenu _om) {
        om=_om;
    }
    public void setEncSalt(String _encSalt) {
        encSalt=_encSalt;
    }
    public void setHashSalt(String _hashSalt) {
        hashSalt=_hashSalt;
    }

    /**
     * `fa` must be non-null, because the text-to-speech, players, notification service and
     * database all take it or its application context. `st`, `om` and `nd` start null. `om` and
     * `nd` are filled later by the setters, and `st` is filled by `speechText()`.
     */
    WebAppInterface(Context c, WebView webview, FragmentActivity _fa, WebBrowser _b) {
        mContext = c;
        fa = _fa;
        myWebView = webview;
        progress =new ProgressDialog(mContext);
        // Horizontal style so that `changeProgressBar` values have a bar to fill; it is also
        // marked indeterminate.
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        browser = _b;
        ts = new TextSpeech(fa);
        device = new Device();
        videoPlayer = new VideoPlayer();
        videoPlayer.fa = fa;
        videoPlayer.setBgColor("#FFFFFF");
        audioPlayer = new AudioPlayer();
        audioPlayer.ma = fa;
        youtubePlayer = new YoutubeVideo();
        youtubePlayer.ma = fa;

        ns = new NotificationService(fa);
        db = new DbCollection(fa.getApplicationContext());
        st = null;
        om = null;
        nd = null;
        // Contextual menu taps are reported to the page by item title, in the same way as option
        // and navigation menu taps.
        cb = new ContextualBar(fa, new ContextualBarCallback() {
            @Override
            public void callback(MenuItem item, ContextualBar c) {
                _b.runJs("dev.contextualMenu.callback._onContextualMenuItemSelected('" + item.getTitle() + "')");
            }
        });
    }


    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    /**
     * Resets the progress to 0 each time so a reused dialog does not start from the previous
     * value.
     */
    @JavascriptInterface
    public void showProgressBar(String message) {
        progress.setMessage(message);
        progress.setProgress(0);
        progress.show();
    }
    @JavascriptInterface
    public void changeProgressBar(int pr) {
        progress.setProgress(pr);
    }
    @JavascriptInterface
    public void hideProgressBar() {
        progress.hide();
    }
    /**
     * Tapping OK runs `dev.control.callback._callbackAlertOK()`. The call is posted to the WebView
     * because `loadUrl` must run on its thread. Dismissing the dialog by cancelling runs no
     * callback.
     */
    @JavascriptInterface
    public void alertOK(String alertTitle,String alertMessage) {
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(mContext);
        alertDialog.setMessage(alertMessage);
        alertDialog.setTitle(alertTitle);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                myWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        myWebView.loadUrl("javascript:dev.control.callback._callbackAlertOK()");
                    }
                });
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.create().show();
    }
    /**
     * Tapping YES runs `_callbackAlertYES` and tapping NO runs `_callbackAlertNO`. Cancelling the
     * dialog, which is allowed, runs neither, so the page may get no answer.
     */
    @JavascriptInterface
    public void alertYesNo(String alertTitle,String alertMessage) {
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(mContext);
        alertDialog.setMessage(alertMessage);
        alertDialog.setTitle(alertTitle);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                myWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("try to run callback YES");
                        myWebView.loadUrl("javascript:dev.control.callback._callbackAlertYES()");
                    }
                });
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                myWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("try to run callback NO");
                        myWebView.loadUrl("javascript:dev.control.callback._callbackAlertNO()");
                    }
                });
            }
        });

        alertDialog.setCancelable(true);
        alertDialog.create().show();
    }

    // last I/O errors
    FileNotFoundException fex;
    /**
     * `ex` is written by `fileRead` and `fileAppend`, and `fex` only by `fileRead`. Neither is
     * cleared after a later successful call.
     */
    IOException ex;
    @JavascriptInterface
    public String fileRead(String fileName) {
        // try-with-resources closes the stream on both the return and the exception paths.
        try (InputStream inputStream = mContext.openFileInput(fileName)) {
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                int receiveChar;
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveChar = bufferedReader.read()) != -1 ) {
                    stringBuilder.append((char) receiveChar);
                }
                return stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            // The missing-file case is caught first because FileNotFoundException is a subclass of
            // IOException; otherwise the general handler would take it.
            fex=e;
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    myWebView.loadUrl("javascript:dev.io.callback._ioExceptionCallback('"+e.toString()+"')");
                }
            });
        } catch (IOException e) {
            ex=e;
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    myWebView.loadUrl("javascript:dev.io.callback._ioExceptionCallback('"+e.toString()+"')");
                }
            });
        }

        return "";
    }
    @JavascriptInterface
    public boolean fileWrite(String fileName,String content) {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(fileName,Context.MODE_PRIVATE))) {
            outputStreamWriter.write(content);
            System.out.println("file "+fileName+" write successfuly.");
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @JavascriptInterface
    public void fileAppend(String fileName,final String content) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(fileName,Context.MODE_APPEND));
            outputStreamWriter.write(content);
            // Closing flushes the writer; the done callback is posted only after that returns.
            outputStreamWriter.close();
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    myWebView.loadUrl("javascript:dev.io.callback._fileWriteDoneCallback()");
                }
            });
        }
        catch (IOException e) {
            ex=e;
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    myWebView.loadUrl("javascript:dev.io.callback._ioExceptionCallback('"+e.toString()+"')");
                }
            });
        }
    }
    @JavascriptInterface
    public boolean makeNotification(String title,String msg,String command) {
        Notification newNotification = new Notification(fa);
        newNotification.title = title;
        newNotification.text = msg;
        newNotification.command=command;
        try {
            return ns.send(newNotification);
        } catch (Exception e) {
            return false;
        }
    }
    @JavascriptInterface
    public boolean makeNotification(String title,String msg,String command,boolean ongoing) {
        Notification newNotification = new Notification(fa);
        newNotification.title = title;
        newNotification.text = msg;
        newNotification.command=command;
        newNotification.ongoing=ongoing;
        try {
            return ns.send(newNotification);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Maps a relative name to a File under the app's files directory, or null if it leaves that
     * directory. The test compares canonical paths, so "a/b.txt" becomes `<filesDir>/a/b.txt` and
     * is returned, while "../x" resolves outside and gives null. An empty name or "." resolves to
     * the directory itself, which does not start with `base + separator`, so it also gives null.
     * An IOException during canonicalisation gives null too.
     */
    private File resolveAppFile(String fileName) {
        File base = mContext.getFilesDir();
        File file = new File(base+"/"+fileName);
        try {
            String basePath = base.getCanonicalPath();
            if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    @JavascriptInterface
    public boolean fileDelete(String fileName) {
        File file = resolveAppFile(fileName);
        if(file != null && file.exists()) {
            return file.delete();
        }
        else{
            return false;
        }
    }
    @JavascriptInterface
    public long getFileSize(String fileName) {
        File file = resolveAppFile(fileName);
        if(file != null && file.exists()) {
            return file.length();
        }
        else{
            return 0;
        }
    }
    @JavascriptInterface
    public boolean fileExist(String fileName) {
        File file = resolveAppFile(fileName);
        if(file != null && file.exists()) {
            System.out.println("File "+fileName+" exist");
            return true;
        }
        else{
            System.out.println("File "+fileName+" not exist");
            return false;
        }
    }
    @JavascriptInterface
    public String md5(String code) {
        Encription enc = new Encription();
        return enc.md5(code);
    }

    @JavascriptInterface
    public String getApiHash(String data){
        return md5(data+ hashSalt);
    }

    @JavascriptInterface
    public String encode(String code) {
        PHPEncruption enc = new PHPEncruption(encSalt);
        return enc.encode(code);
    }
    @JavascriptInterface
    public String decode(String code) {
        PHPEncruption enc = new PHPEncruption(encSalt);
        return enc.decode(code);
    }
    @JavascriptInterface
    public String getIp() {
        return device.getIPAddress(true);
    }
    @JavascriptInterface
    public String getMACAddress(String interfaceName) {
        return device.getMACAddress(interfaceName);
    }
    @JavascriptInterface
    public String getVersionName() {
        try {
            // Any failure, including a value that is not a String, gives "".
            return (String)device.getBuildConfigValue(fa,"VERSION_NAME");
        } catch (Exception e) {
            return "";
        }
    }
    @JavascriptInterface
    public int getBuildVersion() {
        try {
            // The cast unboxes the returned object. If it is missing or not an Integer, the
            // exception is caught and 0 is returned.
            return (int)device.getBuildConfigValue(fa,"VERSION_CODE");
        } catch (Exception e) {
            return 0;
        }
    }
    @JavascriptInterface
    public void datePicker() {
        DatePicker newFragment = new DatePicker();
        newFragment.setWebBrowser(browser);
        newFragment.show(fa.getSupportFragmentManager(), "datePicker");
    }
    @JavascriptInterface
    public void datePicker(String selectedDate) {
        DatePicker newFragment = new DatePicker();
        newFragment.setWebBrowser(browser);
        newFragment.setDate(selectedDate);
        newFragment.show(fa.getSupportFragmentManager(), "datePicker");
    }
    @JavascriptInterface
    public void timePicker() {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setWebBrowser(browser);
        newFragment.show(fa.getSupportFragmentManager(), "timePicker");
    }

    @JavascriptInterface
    public void clearCache() {
        browser.clearCache();
    }
    @JavascriptInterface
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(nInfo != null && nInfo.isConnected()) {
            return true;
        }
        else{
            return false;
        }
    }
    @JavascriptInterface
    public String getInterfaceList() {
        try {
            String ifaceList="";
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        ifaceList = ifaceList+intf.getName()+"="+ip+",";
                    }
                }
            }
            return ifaceList;
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String captureCamareImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(fa.getPackageManager()) == null) {
            return "";
        }
        try {
            // If `getExternalFilesDir` returns null, `createTempFile` falls back to the system
            // temporary directory.
            File photo = File.createTempFile("photo", ".jpg", fa.getExternalFilesDir(null));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            fa.startActivityForResult(intent, TAKE_PHOTO_CODE);
            return photo.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @JavascriptInterface
    public void setCookie(String name,String value) {
        browser.setCookie(name,value);
    }
    @JavascriptInterface
    public String getCookie(String key) {
        return browser.getCookie(key);
    }

    @JavascriptInterface
    public String getDeviceId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @JavascriptInterface
    public void vibratePhone(int timeout) {
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(timeout);
    }
    @JavascriptInterface
    public String getActivityExtraData(String name) {
        Bundle extras = fa.getIntent().getExtras();
        if (extras != null) {
            return extras.getString(name);
        }
        return "";
    }
    @JavascriptInterface
    public void dialContactPhone(final String phoneNumber) {
        device.openDailer(phoneNumber,fa);
    }
    @JavascriptInterface
    public void speechTextStart(String txt) {
        ts.speek(txt);
    }
    @JavascriptInterface
    public void speechTextStop() {
        ts.stop();
    }
    @JavascriptInterface
    public void speechTextOpen() {
        ts.init();
    }
    @JavascriptInterface
    public void speechTextClose() {
        ts.close();
    }
    @JavascriptInterface
    public void setTextSpeechRate(float speed) {
        ts.setSpeechRate(speed);
    }
    @JavascriptInterface
    public void setSpeechTextPitch(float pitch) {
        ts.setPitch(pitch);
    }
    @JavascriptInterface
    public boolean isInternetConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) fa.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }
    @JavascriptInterface
    public void showYoutubeVideo(String vID, String vName) {
        youtubePlayer.show(vID,vName);
    }
    @JavascriptInterface
    public void showVideoPlayer(String vUrl, String vName) {
        videoPlayer.show(vUrl,vName);
    }
    @JavascriptInterface
    public void closeVideoPlayer() {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(VideoPlayer.shown!=null) VideoPlayer.shown.onBackPressed();
            }
        });
    }
    @JavascriptInterface
    public void videoStop() {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(VideoPlayer.shown!=null) VideoPlayer.shown.stop();
            }
        });
    }
    @JavascriptInterface
    public void videoPause() {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(VideoPlayer.shown!=null) VideoPlayer.shown.pause();
            }
        });
    }
    @JavascriptInterface
    public void videoResume() {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(VideoPlayer.shown!=null) VideoPlayer.shown.resume();
            }
        });
    }

    @JavascriptInterface
    public String getSpeechTextLanguage() {
        return ts.getAvilableLalnguag();
    }

    @JavascriptInterface
    public int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public void setTextSpeechLanguage(String name) {
        ts.setLanguage(name);
    }
    @JavascriptInterface
    public String getApplicationId() {
        // Unlike `getVersionName`, this has no exception handling, so a missing or non-String
        // value throws out of the bridge call.
        return (String)(device.getBuildConfigValue(mContext,"APPLICATION_ID"));
    }

    @JavascriptInterface
    public void showAutioPlayer(String audioUrl,String title) {
        // The argument order is swapped for `AudioPlayer.show`, which takes the title first.
        audioPlayer.show(title,audioUrl);
    }

    @JavascriptInterface
    public void audioPlayerPlay() {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(AudioPlayer.shown!=null) AudioPlayer.shown.play();
            }
        });
    }
    @JavascriptInterface
    public void audioPlayerStop() {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(AudioPlayer.shown!=null) AudioPlayer.shown.stop();
            }
        });
    }
    @JavascriptInterface
    public void audioPlayerPause() {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(AudioPlayer.shown!=null) AudioPlayer.shown.pause();
            }
        });
    }
    @JavascriptInterface
    public void audioPlayerResume() {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(AudioPlayer.shown!=null) AudioPlayer.shown.resume();
            }
        });
    }

    @JavascriptInterface
    public boolean createDirectory(String path) {
        File dir = resolveAppFile(path);
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    @JavascriptInterface
    public boolean deleteDirectory(String path) {
        File dir = resolveAppFile(path);
        return dir != null && dir.isDirectory() && deleteTree(dir);
    }

    /**
     * Depth first: children are removed before their parent, because `File.delete` fails on a
     * non-empty directory. Failures of individual children are ignored, and only the result for
     * the top directory is returned.
     */
    private boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    @JavascriptInterface
    public String getFileList(String path) {
        File dir = resolveAppFile(path);
        if (dir == null || !dir.isDirectory()) {
            return "[]";
        }
        return new JSONArray(Arrays.asList(dir.list())).toString();
    }

    @JavascriptInterface
    public void shareItem(String title, String text,String filePath) {
        if(filePath.equals("")) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/*");
            if(!title.equals("")) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TITLE, title);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_HTML_TEXT,text);

            try {
                fa.startActivity(Intent.createChooser(intent, "Share to"));
            }
            catch(Exception e) {
                System.out.println(e.getMessage());
            }
        }
        else{
            WebUri webFileUri=new WebUri(filePath,fa.getApplicationContext());
            Downloader downloader=new Downloader(webFileUri) {
                @Override
                public void onFileDownloaded(File outFile) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("*/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = Uri.fromFile(outFile);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TITLE, title);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    WebAppInterface.this.fa.startActivity(Intent.createChooser(intent, "Share to"));                }
            };
            downloader.startDownload("download.jpg");

        }
    }
    @JavascriptInterface
    public void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        fa.startActivity(browserIntent);
    }
    @JavascriptInterface
    public void openApp(String packageName,boolean showDialog) {
        PackageManager packageManager = fa.getPackageManager();
        try {
            // throws NameNotFoundException when the app is not installed
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            Context appContext = fa.getApplicationContext();
            Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+packageName));
            fa.startActivity(goToMarket);
        }
    }
    @JavascriptInterface
    public boolean addDb(String name,String queryJson) {
        db.addDb(name,queryJson);
        return true;
    }
    @JavascriptInterface
    public boolean changeDb(String name) {
        return db.changeDb(name);
    }
    @JavascriptInterface
    public String execDb(String query) {
        try {
            return db.jsExecute(query);
        } catch (JSONException e) {
            e.printStackTrace();
            return "[{type:\"error\",message:\""+e.getMessage()+"\"}]";
        }
    }
    @JavascriptInterface
    public void importSql(final String jsql) {
        db.importSql(jsql);
        // `JSONObject.quote` turns the message into a quoted, escaped JS string literal, so quotes
        // or newlines in it do not break the generated call.
        browser.runJs("dev.db.callback.importComplite("+JSONObject.quote(db.getMessage())+")");
    }
    @JavascriptInterface
    public void speechText() {
        st = new SpeechText() {
            @Override
            public void callback(ArrayList<String> result) {
                WebAppInterface.this.browser.runJs("dev.app.callback._onSpeechTextComplite("+JSONObject.quote(result.get(0))+")");
            }
        };
        st.appCompatActivity = fa;
        st.promptSpeechInput("","");
    }

    @JavascriptInterface
    public void addOptionMenu(String title) {
        om.addItem(title);
    }

    @JavascriptInterface
    public void addOptionMenu(String title,String command) {
        om.addItem(title,command);
    }

    @JavascriptInterface
    public void clearOptionMenu() {
        om.clear();
    }

    @JavascriptInterface
    public void updateOptionMenu() {
        om.update();
    }

    @JavascriptInterface
    public void removeOptionMenu(int index) {
        om.removeItem(index);
    }

    @JavascriptInterface
    public void addNavigationMenu(String title) {
        if(nd!=null) nd.addItem(title);
    }

    @JavascriptInterface
    public void addNavigationMenu(String title,String command) {
        if(nd!=null) nd.addItem(title,command);
    }

    @JavascriptInterface
    public void clearNavigationMenu() {
        if(nd!=null) nd.clear();
    }

    @JavascriptInterface
    public void updateNavigationMenu() {
        if(nd!=null) nd.update();
    }

    @JavascriptInterface
    public void removeNavigationMenu(int index) {
        if(nd!=null) nd.removeItem(index);
    }

    @JavascriptInterface
    public void hideNavigationIcon() {
        if(nd!=null){
            fa.runOnUiThread(new Runnable() {
                public void run() {
                    nd.hideToolbarIcon();
                }
            });
        }
    }

    @JavascriptInterface
    public void hideTitleBar() {
        if(nd!=null){
            fa.runOnUiThread(new Runnable() {
                public void run() {
                    nd.hideToolbar();
                }
            });
        }
    }

    @JavascriptInterface
    public void showTitleBar() {
        if(nd!=null){
            fa.runOnUiThread(new Runnable() {
                public void run() {
                    nd.showToolbar();
                }
            });
        }
    }

    @JavascriptInterface
    public void showNavigationIcon() {
        if(nd!=null){
            fa.runOnUiThread(new Runnable() {
                public void run() {
                    nd.showToolbarIcon();
                }
            });
        }
    }

    @JavascriptInterface
    public void setTitle(String title) {
        if(nd!=null){
            fa.runOnUiThread(new Runnable() {
                public void run() {
                    nd.setTitle(title);
                }
            });
        }
    }

    @JavascriptInterface
    public void setNavigationbarBackground(String bgColor) {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(nd!=null) nd.setToolbarBG(bgColor);
            }
        });
    }

    @JavascriptInterface
    public void setNavigationbarAlpha(Float alpha) {
        fa.runOnUiThread(new Runnable() {
            public void run() {
                if(nd!=null) nd.setToolbarAlpha(alpha);
            }
        });
    }

    @JavascriptInterface
    public void initLocation() {
        try {
            fa.runOnUiThread(new Runnable() {
                public void run() {
                    browser.reloadView();
                }
            });
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    @JavascriptInterface
    public void shareWebImage(String title, String text,String fileUrl) {
        WebUri webFileUri=new WebUri(fileUrl,fa.getApplicationContext());
        Downloader downloader=new Downloader(webFileUri) {
            @Override
            public void onFileDownloaded(File outFile) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = Uri.fromFile(outFile);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TITLE, title);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                WebAppInterface.this.fa.startActivity(Intent.createChooser(intent, "Share to"));            }
        };
        downloader.startDownload("download.jpg");
    }
    @JavascriptInterface
    public boolean pingIp(String ip) {
        IP ipAddress=new IP(ip);
        return ipAddress.ping();
    }
    @JavascriptInterface
    public boolean checkOpenPort(String ip, int port) {
        IP ipAddress=new IP(ip);
        final boolean status=ipAddress.checkOpenPort(ip,port);
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                browser.runJs("dev.net.callback._openPortCheck('"+ip+"','"+port+"',"+status+")");

            }
        });


        return status;
    }
    /**
     * Built in the constructor and used by the action-mode forwarders above as well as the two
     * bridge methods below.
     */
    ContextualBar cb;
    @JavascriptInterface
    public void clearContextualBar() {
        cb.update();
    }
    @JavascriptInterface
    public void addContectualItem(String label) {
        cb.addItem(label);
    }
    @JavascriptInterface
    public void moveToBack() {
        fa.moveTaskToBack(true);
    }
    @JavascriptInterface
    public void goBackActivity() {
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fa.finish();
            }
        });
    }
    @JavascriptInterface
    public void openWebPaymentWindow(String url){
        Payment paymentActivity=new Payment();
        paymentActivity.ma=fa;
        paymentActivity.show(url);
    }
    @JavascriptInterface
    public void exportCookie() {
        browser.exportCookieOffline();
    }
    @JavascriptInterface
    public void restoreCookie() {
        browser.restoreOfflineCookie();
    }
    @JavascriptInterface
    public String getDeviceType() {
        return "android";
    }
    @JavascriptInterface
    public void pageConnectionSetup(String callbackObjName){

    }
    @JavascriptInterface
    public int getSum(int number){
        int sum=0;
        for(int i=0;i<number;i++){
            sum+=i;
        }
        return sum;
    }
}
