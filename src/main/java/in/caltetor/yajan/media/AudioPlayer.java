/*
 * Streams one audio URL in a full-screen activity with a title, a play/pause button and a seekbar.
 * A caller sets ma on an instance and calls show, which packs the URL, title and four colour
 * strings into an Intent. onCreate of the new instance reads them back, styles the views and
 * starts loadUrl on a worker thread. loadUrl prepares the MediaPlayer and then sets initStatus,
 * and play, pause, stop and resume do nothing until that flag is set. A repeating one-second task
 * moves the seekbar, a ringing phone pauses playback, and onDestroy undoes both and releases the
 * player.
 */
package in.caltetor.yajan.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import in.caltetor.yajan.R;

import java.io.IOException;

public class AudioPlayer extends AppCompatActivity{
    Handler handler = new Handler();
    /**
     * Drives the seekbar refresh; onDestroy removes its pending posts.
     */
    Handler seekHandler = new Handler();
    String url;
    Button playButton;
    public MediaPlayer player;
    public FragmentActivity ma;
    /**
     * Static, so it always holds the most recently created screen, which the page's controls act
     * on.
     */
    public static AudioPlayer shown;
    /**
     * Set true when playback is started and false by pause and stop; the call listener reads it to
     * decide whether to also reset the button.
     */
    public boolean playStatus = false;
    /**
     * Becomes true only after prepare succeeds in loadUrl, and play, stop, pause and resume each
     * check it first.
     */
    public boolean initStatus = false;
    SeekBar sb;
    PhoneStateListener phoneStateListener;
    MediaController mcontroller;
    public TextView audioTitle;
    String title;
    /**
     * These defaults only matter on an instance used to call show, because onCreate overwrites all
     * four from the Intent extras.
     */
    public String backgroundColor = "#3e71be";
    public String titleColor = "#ffffff";
    public String buttonBgColor = "#6490d4";
    public String buttonFgColor = "#ffffff";

    public void setLayout( int R_layout_audio_player ){
        setContentView( R_layout_audio_player );
    }

    public void setSeekbar( int R_id_seek ){
        sb = findViewById(R_id_seek);
    }

    public void setPlayPouseButton( int R_id_audioPlayPauseButton ){
        playButton = findViewById(R_id_audioPlayPauseButton);
    }

    public void setTitleView( int R_id_audioTitleText ){
        audioTitle = findViewById(R_id_audioTitleText);
    }

    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        shown = this;
        AudioPlayer audioPlayer = this;
        player = new MediaPlayer();
        setContentView( R.layout.activity_audio_player );
        url =  getIntent().getStringExtra("AUDIO_ID");
        title = getIntent().getStringExtra("TITLE");
        backgroundColor = getIntent().getStringExtra("bgColor");
        titleColor = getIntent().getStringExtra("titleColor");
        buttonBgColor = getIntent().getStringExtra("buttonBgColor");
        buttonFgColor = getIntent().getStringExtra("buttonFgColor");
        sb = findViewById(R.id.seek);
        playButton = findViewById(R.id.audioPlayPauseButton);
        audioTitle = findViewById(R.id.audioTitleText);

        // Each colour extra must be a string Color.parseColor accepts, such as "#3e71be". A
        // missing extra is null and makes parseColor throw, so this screen is started through
        // show, which always puts all four.
        audioTitle.setTextColor(Color.parseColor( titleColor ));
        playButton.setTextColor(Color.parseColor( buttonFgColor ));
        playButton.setBackgroundColor(Color.parseColor( buttonBgColor ));
        getWindow().getDecorView().setBackgroundColor(Color.parseColor( backgroundColor ));

        audioTitle.setText(title);
        // Stays disabled and reads "connecting..." until loadUrl has prepared the player.
        playButton.setEnabled(false);
        playButton.setOnClickListener( new View.OnClickListener(){
            public void onClick( View view )
            {
                // Chooses between pause and play from the player's own state, not from playStatus.
                if (audioPlayer.player.isPlaying())
                {
                    audioPlayer.playButton.setText("Play");
                    audioPlayer.pause();
                }
                else
                {
                    audioPlayer.playStatus = true;
                    audioPlayer.playButton.setText("Pause");
                    audioPlayer.play();
                }
            }
        });
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        playButton.setText("connecting...");
        // loadUrl runs off the UI thread because prepare blocks until the stream is ready.
        Thread thread = new Thread()
        {
            public void run()
            {
                audioPlayer.loadUrl();
            }
        };
        thread.start();
        phoneStateListener = new PhoneStateListener()
        {
            public void onCallStateChanged(int state, String phoneNumber)
            {
                // Playback is paused only when the phone rings while it is playing.
                if (state == TelephonyManager.CALL_STATE_RINGING && audioPlayer.player.isPlaying())
                {
                    audioPlayer.player.pause();
                    // pause() repeats the player pause, but it also clears playStatus and sets the
                    // button text back to "Play".
                    if (audioPlayer.playStatus)
                    {
                        audioPlayer.pause();
                    }
                }
            }
        };
        // If no telephony service is returned, call handling is skipped and playback simply
        // continues through calls.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Starts the once-a-second seekbar refresh; it keeps rescheduling itself until onDestroy.
        seekUpdation();
    }

    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Progress and the maximum set in loadUrl are both MediaPlayer milliseconds. For example, a
     * 180000 ms track that is half played shows 90000 of 180000.
     */
    public void seekUpdation(){
        sb.setProgress(player.getCurrentPosition());
        seekHandler.postDelayed(run, 1000);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Stops playback before the activity finishes.
        stop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending post ends the self-rescheduling refresh, so it no longer reads a
        // player that is released below.
        seekHandler.removeCallbacks(run);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        player.release();
        // Clears the static reference only if no newer screen has already replaced it.
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }

    /**
     * Called on an instance whose ma is set, not on the screen being shown. It passes this
     * instance's colour fields, so any changes made to them before the call carry over to the new
     * screen.
     */
    public void show(String title, String audioUrl){
        Intent intent = new Intent(this.ma, AudioPlayer.class);
        intent.putExtra("AUDIO_ID",audioUrl);
        intent.putExtra("TITLE",title);
        intent.putExtra("bgColor", backgroundColor);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("buttonBgColor",buttonBgColor);
        intent.putExtra("buttonFgColor", buttonFgColor);
        this.ma.startActivity(intent);
    }

    // loadUrl runs on a worker thread, so the toast is posted to the UI thread
    private void showUriError(){
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Toast.makeText(getApplicationContext(),"You might not set the URI correctly!",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs on the worker thread started in onCreate. A setDataSource failure shows a toast (an
     * IOException is only printed), and prepare is still attempted. If prepare throws, another
     * toast appears and initStatus stays false, which leaves the button disabled.
     */
    public void loadUrl(){
        try {
            player.setDataSource(url);
        }catch ( IllegalArgumentException | SecurityException | IllegalStateException e ){
            showUriError();
        }catch ( IOException e ){
            e.printStackTrace();
        }catch ( RuntimeException e ){
            showUriError();
        }
        try {
            player.prepare();
            initStatus = true;
            // The duration in milliseconds becomes the seekbar maximum, matching the units of
            // getCurrentPosition.
            sb.setMax(player.getDuration());
            // The button is updated through runOnUiThread because this method runs on the worker
            // thread.
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    playButton.setText("Play");
                    playButton.setEnabled(true);
                }
            });
        }catch ( IOException | RuntimeException e ){
            showUriError();
        }
    }

    public void play(){
        if (initStatus){
            playStatus = true;
            player.start();
            playButton.setText("Pause");
        }
    }

    /**
     * Unlike pause, this calls MediaPlayer.stop; onBackPressed uses it before leaving.
     */
    public void stop(){
        if (initStatus){
            playStatus = false;
            player.stop();
            playButton.setText("Play");
        }
    }

    public void pause(){
        if (initStatus){
            playStatus = false;
            player.pause();
            playButton.setText("Play");
        }
    }

    /**
     * Takes the same steps as play.
     */
    public void resume(){
        if (initStatus){
            playStatus = true;
            player.start();
            playButton.setText("Pause");
        }
    }
}
