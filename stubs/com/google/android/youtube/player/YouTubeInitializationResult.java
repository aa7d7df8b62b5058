// Stand-in for the YouTube player service's failure reason, which no registry serves.
package com.google.android.youtube.player;

/**
 * Empty class; the library's is an enum of reasons.
 */
public class YouTubeInitializationResult {
}
