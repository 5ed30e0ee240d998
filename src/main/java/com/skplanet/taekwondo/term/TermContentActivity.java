/*
 * Shows one dictionary term and lets the user scrap it or hear it. Each resume starts a background
 * POST to DictionaryView.do; the reply is handed to the main thread through mHandler, which picks
 * a layout with or without a picture and binds the texts. The star sends DictionaryScrap.do when a
 * Facebook session exists and flips its state only after the request succeeds; otherwise it opens
 * the login screen. The speaker plays a cached sound file, or downloads it first through
 * SoundFileDownload. The player is static and is released on pause and before each new sound.
 */
package com.skplanet.taekwondo.term;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.FacebookLoginActivity;
import com.skplanet.taekwondo.util.ImageLoader;
import com.skplanet.taekwondo.util.ProView;
import com.skplanet.taekwondo.util.SoundFileData;
import com.skplanet.taekwondo.util.SoundFileDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Detail of one term: title, subtitle, contents and picture from DictionaryView.do, a star that
 * toggles the user's scrap and a speaker that plays the term's sound.
 */
public class TermContentActivity extends Activity implements View.OnClickListener {

	/**
	 * SoundFileDownload posts its progress and the playback through it.
	 */
	public Handler mHandler = new Handler();

	/**
	 * One player for the detail screens, which the screen releases when it leaves the front.
	 */
	static MediaPlayer mMediaPlayer;

	private int index;
	private boolean isScraped, isScrapView;
	private String filename = "";
	private ProView mProView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent i = getIntent();
		// The term id sent as "idx" to both services; -1 when the extra is missing.
		index = i.getIntExtra("index", -1);
		// This is only the first value; setContent replaces it with the "scrap" field of the
		// server reply when there is one.
		isScraped = "Y".equals(i.getStringExtra("scrap"));
		isScrapView = i.getBooleanExtra("isScrap", false);
	}

	/**
	 * The term is fetched on every resume, so coming back from the login screen shows the scrap
	 * state of the user who just logged in.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CommonConstants.mContext = this;
		// A new progress view is shown on each resume and dismissed in the posted Runnable, after
		// success or failure.
		mProView = new ProView(this);
		mProView.show();
		loadContent().start();
	}

	/**
	 * Playback stops when the screen leaves the front. Opened from the scrapped-first view, the
	 * term list rebuilds that view when it comes back.
	 */
	@Override
	protected void onPause() {
		releaseMediaPlayer();
		if (isScrapView) {
			CommonConstants.isScrap = true;
		}
		super.onPause();
	}

	Thread loadContent() {
		return new Thread() {
			public void run() {
				JSONObject map = null;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("idx", String.valueOf(index)));
					params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));
					// The "id" is sent only with a valid session, so the reply reports the scrap
					// state of that user.
					if (CommonMethod.isloadFacebookSessionValid(TermContentActivity.this)) {
						params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(TermContentActivity.this, "id")));
					}
					JSONObject jsonObject = new JSONObject(post("DictionaryView.do", params));
					// Only a "result" of "0" is taken as success. Any other result, or any
					// exception, leaves map null, and the screen is still built with empty texts.
					if (jsonObject.getString("result").equals("0")) {
						map = jsonObject.getJSONObject("map");
					}
				} catch (Exception e) {
					Log.e("execption", "DictionaryView", e);
				}
				final JSONObject _map = map;
				mHandler.post(new Runnable() {
					public void run() {
						mProView.diss();
						setContent(_map);
					}
				});
			}
		};
	}

	/**
	 * Picks the layout by whether the term has a picture ("-99" means none), then binds it. A
	 * null map (unknown term or failed request) leaves the texts empty.
	 */
	private void setContent(JSONObject map) {
		// A missing map or a missing "photo" field both fall back to "-99", which selects the
		// layout without a picture.
		String photo = map == null ? "-99" : map.optString("photo", "-99");
		setContentView(photo.equals("-99") ? R.layout.termcontent_withoutpic : R.layout.termcontent);
		if (map != null) {
			((TextView) findViewById(R.id.tv_title)).setText(map.optString("title"));
			((TextView) findViewById(R.id.tv_subtitle)).setText(map.optString("subtitle"));
			((TextView) findViewById(R.id.tv_content)).setText(map.optString("contents"));
			filename = map.optString("filename");
			// When the reply has no "scrap" field, the default is the current value, so isScraped
			// stays as it was.
			isScraped = "Y".equals(map.optString("scrap", isScraped ? "Y" : "N"));
			if (!photo.equals("-99")) {
				// The picture URL is the language-dependent data URL followed by the "photo" path
				// from the reply.
				new ImageLoader(this).DisplayImage(getDataUrl() + photo, this, (ImageView) findViewById(R.id.iv_pic));
			}
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.iv_bookmark1).setOnClickListener(this);
		findViewById(R.id.iv_sound).setOnClickListener(this);
		showStar();
	}

	private void showStar() {
		((ImageView) findViewById(R.id.iv_bookmark1)).setImageResource(
				isScraped ? R.drawable.tm_icon_bookmark_sel : R.drawable.tm_icon_bookmark_nor);
	}

	private String getDataUrl() {
		return CommonMethod.loadLanguage(this).equals("ko") ? CommonConstants.DefaultDataURL
				: CommonConstants.DefaultDataGlobalURL;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.iv_bookmark1:
			if (!CommonMethod.isloadFacebookSessionValid(this)) {
				// After the login screen closes, onResume reloads the term with the new user's id,
				// which refreshes the star.
				startActivity(new Intent(this, FacebookLoginActivity.class));
			} else {
				sendScrapData().start();
			}
			break;

		case R.id.iv_sound:
			playSound();
			break;
		}
	}

	/**
	 * DictionaryScrap.do toggles the scrap on the server; the star and the toast follow once the
	 * server has answered.
	 */
	Thread sendScrapData() {
		return new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The request carries no desired state, so the server decides whether to add
					// or remove the scrap.
					params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(TermContentActivity.this, "id")));
					params.add(new BasicNameValuePair("idx", String.valueOf(index)));
					Log.v("SCRAP_DATA", "SCRAP_RETURN_DATA = " + post("DictionaryScrap.do", params));
				} catch (Exception e) {
					Log.e("execption", "DictionaryScrap", e);
					// On failure the star is not changed, because the method returns before
					// posting the toggle.
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						// The local state is flipped rather than read from the reply, which is
						// only logged.
						isScraped = !isScraped;
						showStar();
						Toast.makeText(TermContentActivity.this, isScraped ? R.string.term_content_scrap_success
								: R.string.term_content_scrap_cancel, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
	}

	private String post(String name, List<NameValuePair> params) throws Exception {
		// Sends the parameters as a UTF-8 form POST to DefaultUrl plus the service name and
		// returns the body decoded as UTF-8. Network and HTTP errors reach the caller as
		// exceptions.
		HttpPost httpPost = new HttpPost(CommonConstants.DefaultUrl + name);
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = new DefaultHttpClient().execute(httpPost);
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

	/**
	 * Plays the stored copy of the sound, or downloads it into DefaultPath/video first; the
	 * download posts the playback back through mHandler.
	 */
	private void playSound() {
		// An empty filename means the term has no sound, or the term never loaded.
		if (filename.length() == 0) {
			return;
		}
		final SoundFileData fd = new SoundFileData();
		fd.setFileDownURL(getDataUrl() + filename);
		// Only the last path segment names the local file. For example, "snd/kick.mp3" is fetched
		// from the data URL plus "snd/kick.mp3" and stored as DefaultPath/video/kick.mp3.
		fd.setFileName(filename.substring(filename.lastIndexOf("/") + 1));
		fd.setFilePath("video");
		if (new File(CommonConstants.DefaultPath + "/" + fd.getFilePath() + "/" + fd.getFileName()).exists()) {
			startMediaPlayer(0, fd);
		} else {
			new Thread() {
				public void run() {
					new SoundFileDownload(fd, TermContentActivity.this, 0, 0);
				}
			}.start();
		}
	}

	/**
	 * Called on this screen by SoundFileDownload once the download is done. Errors are only
	 * logged.
	 */
	public void startMediaPlayer(int filepath, SoundFileData fd) {
		// Releasing first ensures that only one sound plays, even when the button is tapped again
		// during playback.
		releaseMediaPlayer();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(CommonConstants.DefaultPath + "/" + fd.getFilePath() + "/" + fd.getFileName());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare is synchronous, so it blocks the calling thread until the local file is
			// ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e("MediaPlayer", "play error", e);
		}
	}

	static void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.release();
			} catch (Exception e) {
				Log.e("MediaPlayer", "release error", e);
			}
			// Clearing the field lets the next call, and onPause, see that nothing is playing.
			mMediaPlayer = null;
		}
	}
}
