/*
 * Shows one YouTube video, by its video id, in an activity built on the YouTube Android Player
 * API, with a coloured title and a close button. A caller sets ma and calls show, which records
 * the id and title and launches a new instance with them and four colour strings as Intent extras.
 * onCreate of that instance reads the extras back, applies the colours and initializes the
 * YouTubePlayerView. Once the player is ready, the listener loads the video and plays it.
 */
package in.caltetor.yajan.media;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import in.caltetor.yajan.R;

public class YoutubeVideo extends YouTubeBaseActivity {
    public FragmentActivity ma;
    YouTubePlayerView youTubePlayerView;
    YouTubePlayer.OnInitializedListener onInitializedListener;
    public String videoId;
    Button button;
    TextView titleView;
    public String title;
    Boolean playerStatus = false;
    Button closeButton;
    public String backgroundColor = "#3e71be";
    public String titleColor = "#ffffff";
    public String buttonBgColor = "#6490d4";
    public String buttonFgColor = "#ffffff";

    /**
     * Stores videoId and title on the calling instance as well, but the launched screen takes its
     * own values from the extras.
     */
    public void show( String videoId, String title ){
        this.videoId = videoId;
        this.title = title;
        Intent intent = new Intent( ma, YoutubeVideo.class );
        intent.putExtra("VIDEO_ID",this.videoId);
        intent.putExtra("TITLE",title);
        intent.putExtra("bgColor", backgroundColor);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("buttonBgColor",buttonBgColor);
        intent.putExtra("buttonFgColor", buttonFgColor);
        ma.startActivity(intent);
    }

    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_youtube_video );
        this.videoId = getIntent().getStringExtra("VIDEO_ID");
        this.title = getIntent().getStringExtra("TITLE");
        backgroundColor = getIntent().getStringExtra("bgColor");
        titleColor = getIntent().getStringExtra("titleColor");
        buttonBgColor = getIntent().getStringExtra("buttonBgColor");
        buttonFgColor = getIntent().getStringExtra("buttonFgColor");
        this.titleView = findViewById(R.id.hText0);
        titleView.setText( title );
        this.closeButton = findViewById(R.id.youtubeClose);
        // Every colour extra must parse with Color.parseColor. show always supplies them, either
        // from these fields' defaults or from values changed before the call.
        titleView.setTextColor( Color.parseColor( titleColor ) );
        closeButton.setTextColor(Color.parseColor( buttonFgColor ));
        closeButton.setBackgroundColor(Color.parseColor( buttonBgColor ));
        getWindow().getDecorView().setBackgroundColor(Color.parseColor( backgroundColor ));
        final YoutubeVideo youtubeVideo = this;
        closeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                youtubeVideo.finish();
            }
        });
        // The listener is kept in a field and handed to initialize below. Its success callback
        // reads videoId, which onCreate has already set from the extras.
        onInitializedListener = new YouTubePlayer.OnInitializedListener(){
            public void onInitializationSuccess( YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b ){
                youTubePlayer.loadVideo(videoId);
                youTubePlayer.play();
            }
            // A failure is only printed to standard output, and the screen stays open without a
            // video.
            public void onInitializationFailure( YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult ){
                System.out.println("Kiran");
            }
        };
        // Any exception from finding or initializing the view is caught and its message printed,
        // so the activity still opens with its title and close button.
        try{
            youTubePlayerView = findViewById(R.id.youtube_view);
            youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", onInitializedListener );
        }catch (Exception e){
            System.out.println( e.getMessage() );
        }
    }
}
