// Stand-in for the YouTube Android Player API's YouTubeInitializationResult, so the app runs here.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS,
	SERVICE_MISSING
}
