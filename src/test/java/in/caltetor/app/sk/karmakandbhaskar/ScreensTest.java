/*
 * Checks the bridge calls that reach beyond the main page: files and folders in the app's storage,
 * notifications, the audio, video, YouTube and payment screens, and camera capture. A screen the
 * bridge starts is built from the intent it launched, through AppTest's nextStarted() and open(),
 * and then driven the way the page would drive it. Robolectric shadows take the place of the media
 * player, video view, telephony and package manager. A small content provider plays the phone's
 * media store for the camera test.
 */
package in.caltetor.app.sk.karmakandbhaskar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import in.caltetor.yajan.AWGP.Payment;
import in.caltetor.yajan.media.AudioPlayer;
import in.caltetor.yajan.media.VideoPlayer;
import in.caltetor.yajan.media.YoutubeVideo;
import in.caltetor.yajan.ui.WebAppInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class ScreensTest extends AppTest {

    @Test
    public void appFiles() {
        assertTrue(bridge.fileWrite("note.txt", "Om"));
        // Appending reports completion to the page through _fileWriteDoneCallback, while fileWrite
        // returns its result directly.
        bridge.fileAppend("note.txt", "\nShanti");
        assertEquals("javascript:dev.io.callback._fileWriteDoneCallback()", page());
        assertEquals("Om\nShanti", bridge.fileRead("note.txt"));
        // Om, a newline and Shanti make 2 + 1 + 6 = 9 bytes.
        assertEquals(9, bridge.getFileSize("note.txt"));
        assertTrue(bridge.fileExist("note.txt"));
        assertTrue(bridge.fileDelete("note.txt"));
        assertFalse(bridge.fileExist("note.txt"));

        // Reading a missing file returns an empty string and reports the FileNotFoundException to
        // the page through _ioExceptionCallback.
        assertEquals("", bridge.fileRead("note.txt"));
        assertTrue(page().startsWith("javascript:dev.io.callback._ioExceptionCallback('java.io.FileNotFoundException"));
    }

    @Test
    public void appFolders() {
        // Nested folders are made in one call, and making an existing folder again still returns
        // true.
        assertTrue(bridge.createDirectory("books/vedas"));
        assertTrue(bridge.createDirectory("books/vedas"));
        // The list is a JSON array of the names directly inside the folder, so books shows only
        // vedas.
        assertEquals("[\"vedas\"]", bridge.getFileList("books"));
        assertEquals("[]", bridge.getFileList("books/vedas"));

        // The folder is removed together with everything inside it.
        assertTrue(bridge.deleteDirectory("books"));
        assertFalse(bridge.fileExist("books"));
        // A folder that doesn't exist lists as [], and deleting it again returns false.
        assertEquals("[]", bridge.getFileList("books"));
        assertFalse(bridge.deleteDirectory("books"));
    }

    @Test
    public void foldersOutsideTheAppsStorageAreRefused() {
        // outside sits one level above the files folder, so ../outside leads out of it.
        File outside = new File(activity.getFilesDir().getParentFile(), "outside");
        assertFalse(bridge.createDirectory("../outside"));
        assertFalse(outside.exists());
        // The folder is then made by hand, to show that deleting it through the bridge is refused
        // as well.
        assertTrue(outside.mkdir());
        assertFalse(bridge.deleteDirectory("../outside"));
        assertTrue(outside.exists());
        // Listing the parent of the files folder gives [] instead of its contents.
        assertEquals("[]", bridge.getFileList(".."));
    }

    @Test
    public void notificationTapOpensTheAppsCallback() throws Exception {
        // The third argument becomes the command extra of the intent that a tap sends.
        assertTrue(bridge.makeNotification("Aarti", "At seven", "open:aarti"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Aarti", shadowOf(posted).getContentTitle());

        // Sending the content intent stands in for a tap; it starts NotificationCallback through
        // the application, carrying command and text.
        posted.contentIntent.send();
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(NotificationCallback.class.getName(), tap.getComponent().getClassName());
        assertEquals("open:aarti", tap.getStringExtra("command"));
        assertEquals("At seven", tap.getStringExtra("text"));
        // NotificationCallback is finishing as soon as it has been set up.
        assertTrue(Robolectric.buildActivity(NotificationCallback.class, tap).setup().get().isFinishing());

        // With the fourth argument true, one of the posted notifications must carry the ongoing
        // flag.
        assertTrue(bridge.makeNotification("Path", "Playing", "", true));
        assertTrue(shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> (n.flags & Notification.FLAG_ONGOING_EVENT) != 0));
    }

    /**
     * This address gets media info before each use; missing.mp3 below gets none and is the failing
     * case.
     */
    static final String SONG = "https://app.example/gayatri.mp3";

    /**
     * The audio screen the page asks for, once its player is prepared.
     */
    ActivityController<AudioPlayer> openPreparedAudioPlayer() throws InterruptedException {
        // MediaInfo(60000, 0): a 60-second track that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(60000, 0));
        bridge.showAutioPlayer(SONG, "Gayatri Mantra");
        ActivityController<AudioPlayer> controller = Robolectric.buildActivity(AudioPlayer.class, nextStarted()).setup();
        // initStatus is polled every 20 ms, at most 250 times (about 5 s); the controller is
        // returned even if it never turns true, and the later asserts then decide.
        for (int i = 0; i < 250 && !controller.get().initStatus; i++) {
            Thread.sleep(20);
        }
        return controller;
    }

    @Test
    public void audioPlayerScreenAndItsControls() throws Exception {
        AudioPlayer screen = openPreparedAudioPlayer().get();
        assertEquals("Gayatri Mantra", ((TextView) screen.findViewById(R.id.audioTitleText)).getText());
        assertEquals(DataSource.toDataSource(SONG), shadowOf(screen.player).getDataSource());

        // Each control is acted on only after page(), and stop leaves the shadow player in
        // STOPPED.
        bridge.audioPlayerPlay();
        page();
        assertTrue(screen.player.isPlaying());
        bridge.audioPlayerPause();
        page();
        assertFalse(screen.player.isPlaying());
        bridge.audioPlayerResume();
        page();
        assertTrue(screen.player.isPlaying());
        bridge.audioPlayerStop();
        page();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(screen.player).getState());
    }

    /**
     * ASSERT has the host fail, as the phone does, on a player call in a state that doesn't take
     * it; EMULATE, on any call once the player is released.
     */
    @Test
    public void audioPlayerBearsCallsAndClosingAtAnyTime() throws Exception {
        // The shadow telephony manager lets the test raise ringing and idle states, which the
        // audio screen listens for.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        ActivityController<AudioPlayer> controller = openPreparedAudioPlayer();
        AudioPlayer screen = controller.get();
        ShadowMediaPlayer player = shadowOf(screen.player);
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // A ring and then idle while nothing plays must not push the player into a state that
        // ASSERT rejects.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        screen.play();
        // Ringing during playback stops the player from playing.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(screen.player.isPlaying());

        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Closing the screen releases the player, leaving it in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // Calls that arrive after release must not touch the player; idling 2 s lets any posted
        // work run.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Back while the address can't be played.
        bridge.showAutioPlayer("https://app.example/missing.mp3", "Missing");
        AudioPlayer failed = open(AudioPlayer.class);
        // Waits for the second toast, idling the main looper every 20 ms for at most 250 rounds.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(failed.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Back must finish the screen even though its player never prepared, and ASSERT fails the
        // test on any call the player can't take.
        failed.onBackPressed();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void videoPlayerScreenAndItsControls() throws Exception {
        String clip = "https://app.example/havan.mp4";
        // The clip gets media info so that the shadow can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
        bridge.showVideoPlayer(clip, "Havan");
        VideoPlayer screen = open(VideoPlayer.class);
        assertEquals("Havan", ((TextView) screen.findViewById(R.id.hText1)).getText());
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        assertEquals(clip, video.getVideoPath());
        // The video starts on its own as soon as the screen opens.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Pause, resume, stop and close each take effect only after page().
        bridge.videoPause();
        page();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        bridge.videoResume();
        page();
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
        bridge.videoStop();
        page();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        bridge.closeVideoPlayer();
        page();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void youtubeScreen() throws Exception {
        bridge.showYoutubeVideo("dQw4w9WgXcQ", "Bhajan");
        YoutubeVideo screen = open(YoutubeVideo.class);
        assertEquals("Bhajan", ((TextView) screen.findViewById(R.id.hText0)).getText());
        // The stub player view stores the loaded id as the view's content description, so it is
        // read from there.
        assertEquals("dQw4w9WgXcQ", screen.findViewById(R.id.youtube_view).getContentDescription());
    }

    @Test
    public void paymentScreenHandsBackToItsPage() throws Exception {
        bridge.openWebPaymentWindow("42");
        Payment screen = open(Payment.class);
        WebView paymentPage = screen.findViewById(R.id.paymentWindow);
        // The payment page is the base address with id=42 appended.
        assertEquals("https://app.example/payment.php?id=42", page(paymentPage));
        screen.onBackPressed();
        // Back goes to the payment page's own callback, and the screen stays open.
        assertEquals("javascript:dev.app.callback._onBackPressed()", page(paymentPage));
        assertFalse(screen.isFinishing());

        // The payment page's bridge has no drawer.
        WebAppInterface paymentBridge = (WebAppInterface) shadowOf(paymentPage).getJavascriptInterface("Android");
        paymentBridge.setNavigationbarBackground("#336699");
        paymentBridge.setNavigationbarAlpha(0.5f);
        // page() runs both drawer calls, and the test passes only if neither throws on a screen
        // that has no drawer.
        page(paymentPage);
    }

    /**
     * The phone's media store, which the host lacks. The platform has it scan the file that a
     * camera is asked to write; here a scanned file keeps its own address.
     */
    public static class PhoneMediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoGoesToANewFileOfTheApp() {
        // With no camera app and no media store yet, capture returns an empty string.
        assertEquals("", bridge.captureCamareImage());

        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A fake camera activity is made to answer ACTION_IMAGE_CAPTURE.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        String path = bridge.captureCamareImage();
        // The photo file is created ahead of time in the app's external files folder.
        assertEquals(activity.getExternalFilesDir(null), new File(path).getParentFile());
        assertTrue(new File(path).exists());

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The camera is given that file's file: URI as EXTRA_OUTPUT, with request code 0.
        assertEquals(Uri.fromFile(new File(path)), asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(0, asked.requestCode);
        // Each capture makes a file with a new name.
        assertFalse(path.equals(bridge.captureCamareImage()));
    }
}
