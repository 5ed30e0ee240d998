/*
 * Shows a full-screen player for a lesson video, with a title, a close button and one button that
 * toggles between play and pause. onCreate finds the video inside the lesson folder named by the
 * "path" extra and starts it at once. The button icon follows the player state: pause while
 * playing, play after pausing, after finishing or when the screen leaves the front. The recursive
 * findVideo search prefers .mp4 or .3gp files and falls back to any file.
 */
package com.skplanet.taekwondo.lesson;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;

import java.io.File;

/**
 * Plays the video of an unzipped lesson folder (DefaultPath + "/" + the "path" extra) with
 * play/pause and close buttons.
 */
public class VodPlayer extends Activity implements View.OnClickListener {

	private VideoView mVideoView;
	private ImageView btn_play_pause;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);

		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
		findViewById(R.id.close).setOnClickListener(this);
		btn_play_pause = (ImageView) findViewById(R.id.button_play_pause);
		btn_play_pause.setOnClickListener(this);

		mVideoView = (VideoView) findViewById(R.id.VideoView);
		// Once the video ends, the icon goes back to play so the next tap starts playback again.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				btn_play_pause.setImageResource(R.drawable.ge_btn_play);
			}
		});
		File video = findVideo(new File(CommonConstants.DefaultPath + "/" + getIntent().getStringExtra("path")));
		Log.v("VodPlayer", "video = " + video);
		// When the folder is missing or empty, findVideo gives null; nothing plays and the button
		// keeps the icon from the layout.
		if (video != null) {
			mVideoView.setVideoPath(video.getAbsolutePath());
			mVideoView.start();
			btn_play_pause.setImageResource(R.drawable.ge_btn_pause);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CommonConstants.ShowToast shows download toasts through this screen while it is in
		// front.
		CommonConstants.mContext = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here and resetting the icon keeps the button in step with the stopped video when
		// the user comes back.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			btn_play_pause.setImageResource(R.drawable.ge_btn_play);
		}
	}

	/**
	 * The first .mp4 or .3gp file in the folder or below it; failing that, the first file.
	 */
	static File findVideo(File dir) {
		// listFiles gives null when dir is not a readable folder, so a missing lesson folder ends
		// the search with null.
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		File any = null;
		for (File f : files) {
			// Subfolders are searched depth first. For example, with entries "a.txt" and
			// "clip/b.MP4" in that listing order, a.txt becomes the fallback and b.MP4 is
			// returned, because the lowercased name ends with ".mp4".
			File found = f.isDirectory() ? findVideo(f) : f;
			String name = found == null ? "" : found.getName().toLowerCase();
			if (name.endsWith(".mp4") || name.endsWith(".3gp")) {
				return found;
			}
			// Only the first entry is kept as the fallback; a subfolder with no files gives null
			// and leaves the slot open for the next entry.
			if (any == null) {
				any = found;
			}
		}
		return any;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;

		case R.id.button_play_pause:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				btn_play_pause.setImageResource(R.drawable.ge_btn_play);
			} else {
				mVideoView.start();
				btn_play_pause.setImageResource(R.drawable.ge_btn_pause);
			}
			break;
		}
	}
}
