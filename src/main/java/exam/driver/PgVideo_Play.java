/*
 * Plays one video file in full screen. Its path comes from the static filePath, and the built-in
 * MediaController gives the user play, pause and seek controls.
 */
package exam.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放一个已下载的学车视频。
 */
public class PgVideo_Play extends Activity {
	/**
	 * 视频文件的路径，由 PgVideo_List 在打开本页前设好
	 */
	public static String filePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_video_show);
		// The screen is kept on for as long as this window is showing, so playback is not cut off
		// by the screen dimming.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		// Playback starts at once with no error handling here, so filePath must name a readable
		// file before this page is started.
		videoView.setVideoPath(filePath);
		videoView.start();
	}
}
