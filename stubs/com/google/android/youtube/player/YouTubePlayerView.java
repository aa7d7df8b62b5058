// Stand-in for the YouTube player service's view, which no registry serves: initialize hands the
// listener a player that takes the video id, which the view then describes, and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Reports success at once, unlike the real view, which first connects to the YouTube
        // service.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String id) {
                setContentDescription(id);
            }

            @Override
            public void play() {
            }
        }, false);
    }
}
