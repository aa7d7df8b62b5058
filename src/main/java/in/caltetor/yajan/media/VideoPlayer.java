/*
 * Plays a video from a path or URL in a full-screen activity with a title, a close button and the
 * standard media controller. A caller sets fa and calls show on an instance, which sends the path,
 * the title and the colour strings in an Intent. onCreate of the launched instance reads them,
 * styles the views and starts playback. The static shown then refers to that launched screen, and
 * stop, pause, resume and isPlaying act on its VideoView, so they need onCreate to have run.
 */
package in.caltetor.yajan.media;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import in.caltetor.yajan.R;

public class VideoPlayer extends AppCompatActivity {
    String videoPath;
    TextView titleView;
    VideoView vv;
    String title;
    Button closeButton;
    public FragmentActivity fa;
    /**
     * Static, so it always holds the most recently created screen, which the page's controls act
     * on.
     */
    public static VideoPlayer shown;
    String bgColor;
    public String backgroundColor = "#3e71be";
    public String titleColor = "#ffffff";
    public String buttonBgColor = "#6490d4";
    public String buttonFgColor = "#ffffff";
    public void play(){

    }

    /**
     * Must be called before show. bgColor has no default, its value is sent as BG_COLOR, and
     * onCreate parses it with Color.parseColor, which throws on null.
     */
    public void setBgColor( String bgColor ){
        this.bgColor = bgColor;
    }

    public void stop(){
        vv.stopPlayback();
    }

    public void pause(){
        vv.pause();
    }

    public void resume(){
        vv.resume();
    }

    public boolean isPlaying(){
        return vv.isPlaying();
    }

    /**
     * Sends bgColor under BG_COLOR and backgroundColor under bgColor; onCreate reads each one back
     * from the same key.
     */
    public void show( String videoId, String title ){
        Intent intent = new Intent( fa, VideoPlayer.class );
        intent.putExtra("VIDEO_ID",videoId);
        intent.putExtra("TITLE",title);
        intent.putExtra("BG_COLOR", bgColor);
        intent.putExtra("bgColor", backgroundColor);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("buttonBgColor",buttonBgColor);
        intent.putExtra("buttonFgColor", buttonFgColor);
        fa.startActivity(intent);
    }

    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        shown = this;
        setContentView( R.layout.activity_video_player );
        titleView = findViewById( R.id.hText1 );
        vv = findViewById( R.id.videoView );
        closeButton = findViewById( R.id.videoClose );
        videoPath = getIntent().getStringExtra("VIDEO_ID");
        title = getIntent().getStringExtra("TITLE");
        bgColor = getIntent().getStringExtra("BG_COLOR");
        backgroundColor = getIntent().getStringExtra("bgColor");
        titleColor = getIntent().getStringExtra("titleColor");
        buttonBgColor = getIntent().getStringExtra("buttonBgColor");
        buttonFgColor = getIntent().getStringExtra("buttonFgColor");
        titleView.setText( title );
        findViewById(R.id.videoPlayerLayout).getRootView().setBackgroundColor(Color.parseColor( bgColor ));
        titleView.setTextColor( Color.parseColor( titleColor ) );
        closeButton.setTextColor(Color.parseColor( buttonFgColor ));
        closeButton.setBackgroundColor(Color.parseColor( buttonBgColor ));
        getWindow().getDecorView().setBackgroundColor(Color.parseColor( backgroundColor ));
        vv.setVideoPath( videoPath );
        // show(0) keeps the controls visible until they are hidden, instead of letting them time
        // out.
        MediaController controller = new MediaController(this);
        controller.show(0);
        vv.setMediaController(controller);
        // Keeps the display awake while the view is shown.
        vv.setKeepScreenOn(true);
        // VideoView starts playback once the source is prepared, so start can follow setVideoPath
        // directly.
        vv.start();
        final VideoPlayer videoPlayer = this;
        closeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                videoPlayer.finish();
            }
        });
    }
}
