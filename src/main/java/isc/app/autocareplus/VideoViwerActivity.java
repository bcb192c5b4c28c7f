/*
 * Plays one video file in a VideoView built in code that fills the screen, with a MediaController
 * for play and seek. Playback starts at once, from the path in the cam_path extra.
 */
package isc.app.autocareplus;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the claim's video, given as cam_path.
 */
public class VideoViwerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("cam_path"));
		videoView.start();
	}
}
