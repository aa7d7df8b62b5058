// Stand-in for the YouTube player service's player, which no registry serves.
package com.google.android.youtube.player;

/**
 * Declares only two of the library interface's many methods.
 */
public interface YouTubePlayer {
    void loadVideo(String videoId);

    void play();

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
