// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer, so the app runs here:
// builds an explicit Intent for the YouTube app's standalone player.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public class YouTubeStandalonePlayer {
	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
		Intent intent = new Intent();
		intent.setClassName("com.google.android.youtube", "com.google.android.youtube.api.StandalonePlayerActivity");
		intent.putExtra("video_id", videoId);
		intent.putExtra("developer_key", developerKey);
		intent.putExtra("start_time_millis", timeMillis);
		intent.putExtra("autoplay", autoplay);
		intent.putExtra("lightbox_mode", lightboxMode);
		return intent;
	}
}
