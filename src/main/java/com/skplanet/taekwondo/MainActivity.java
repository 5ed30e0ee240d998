/*
 * Main menu screen: onCreate applies the saved language, inflates the menu and starts an analytics
 * session, and onResume binds the six menu images to onClick, which opens the chosen section or a
 * web page and finishes this screen. Leaving takes two back presses; the second one saves the 3G
 * popup flag and, when auto-login is off, signs out of valid Facebook and Twitter sessions. The
 * Handler made in initResource is shared with LogoutRequestListener, so the logout-finish event
 * runs on the UI thread. getFacebookName asks the Graph API for the user's display name with the
 * token that loadToken reads from preferences.
 */
package com.skplanet.taekwondo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.skplanet.taekwondo.community.CommunityActivity;
import com.skplanet.taekwondo.facebook.AsyncFacebookRunner;
import com.skplanet.taekwondo.facebook.BaseRequestListener;
import com.skplanet.taekwondo.facebook.Facebook;
import com.skplanet.taekwondo.facebook.SessionEvents;
import com.skplanet.taekwondo.lesson.LessonActivity;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.term.TermActivity;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.vod.VodActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * KEY_3G is used as a preferences file name in onBackPressed, while KEY_FACEBOOK is a key
	 * inside the "SettingPage" file.
	 */
	public static final String KEY_3G = "3g";
	public static final String KEY_FACEBOOK = "facebook";
	/**
	 * Keys removed from the "token" preferences when Twitter is logged out.
	 */
	private static final String KEY_TOKEN = "TOKEN";
	private static final String KEY_SECRET_TOKEN = "SECRET_TOKEN";
	private ImageView iv_term, iv_lesson, iv_community, iv_vod, iv_setting, iv_wtf;
	Context mContext;
	private static String TAG = "MAIN_ACTIVITY";
	private static int STATUS_3G = 0;
	private static int STATUS_WIFI = 1;
	private static int STATUS_FAIL = 2;


	//소셜 연동때문에 필요한것들
	private AsyncFacebookRunner mAsyncRunner;
	private boolean isFacebook;
	private boolean is3gOk;
	/**
	 * Created anew in initResource on each resume; LogoutRequestListener posts through it, so it
	 * has to exist before a logout completes.
	 */
	Handler mHandler;

	public String USER_ID;
	private CommonConstants cc;
	private Facebook mFacebook;
	GoogleAnalyticsTracker tracker;
	String[] permission;
	
	ProgressDialog dialog;

	ProgressDialog settingDialog;

	Activity mainActivity;

	@Override
	public void onBackPressed() {
		// The first back press only shows a hint toast and counts; the second (endCount 1)
		// finishes the screen through super and resets the counter.
		if (endCount >= 1) {
			super.onBackPressed();
			endCount = 0;
			// The flag is set on a fresh CommonConstants and saved as "3G_POPUP" in the "3g"
			// preferences before the cleanup below.
			CommonConstants _CC = new CommonConstants();
			_CC.is3GPopupOK = true;
			SharedPreferences _setting3g = getSharedPreferences(KEY_3G, Context.MODE_PRIVATE);
			SharedPreferences.Editor _editor3g = _setting3g.edit();
			_editor3g.putBoolean("3G_POPUP", _CC.is3GPopupOK);
			_editor3g.commit();
			
			// Runs only when a Facebook session is valid and auto-login is off: it clears the
			// saved facebook flag, signals logout start, then logs out asynchronously, and
			// LogoutRequestListener later signals the finish.
			if (CommonMethod.isloadFacebookSessionValid(mContext) && !CommonMethod.getAutoLoginInfoByPref(mContext)) {
				Log.v("autoend", "--------------------------------------------------------");
				SharedPreferences _settingFacebook = getSharedPreferences("SettingPage", Context.MODE_PRIVATE);
				SharedPreferences.Editor _editorFacebook = _settingFacebook.edit();
				_editorFacebook.putBoolean(KEY_FACEBOOK, false);
				_editorFacebook.commit();
				SessionEvents.onLogoutBegin();
				mAsyncRunner = new AsyncFacebookRunner(mFacebook);

				if (mAsyncRunner != null) {
					mAsyncRunner.logout(mContext, null, new LogoutRequestListener());
				}
			}

			// Twitter has no async runner here: it opens the logout page through the TWITTER_LOGIN
			// intent action, then drops both saved tokens and marks the session invalid; an
			// exception is only logged, so exiting still goes ahead.
			if (CommonMethod.isloadTwitterSessionValid(mContext) &&
				(!CommonMethod.getAutoLoginInfoByPref(mContext))) {
				try {
					Intent webIntent = new Intent("wtf.tkd.twitter.TWITTER_LOGIN");
					webIntent.putExtra("auth_url", "http://api.twitter.com/logout");
					startActivity(webIntent);
					SharedPreferences pref = getSharedPreferences("token", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.remove(KEY_TOKEN);
					editor.remove(KEY_SECRET_TOKEN);
					editor.commit();
					_CC.checkTwitter = false;
					CommonMethod.putTwitterSessionValid(mContext, false);
				} catch (Exception e) {
					Log.v("LOGOUT", "LOGOUT ERROR= " + e.toString());
				}

			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.main_check_end, 300).show();
			// Nothing resets the count on a timer, so any later back press exits.
			endCount++;
		}
	}		// end onBackPressed()


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the analytics session started in onCreate.
		tracker.stopSession();
		//안드로이드 세팅페이지에서 써야할 객체
		CommonConstants _CC = new CommonConstants();
		SharedPreferences _setting = getSharedPreferences("SettingPage", Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _setting.edit();
		// Written under the literal key "KEY_FACEBOOK", which is a separate entry from the
		// "facebook" key that onBackPressed clears.
		_editor.putBoolean("KEY_FACEBOOK", _CC.checkFacebook); //페이스북 상태저장
		_editor.commit();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the menu listeners and makes a new Handler on every resume, and publishes this
		// activity as the shared context in CommonConstants.
		initResource();
		CommonConstants.mContext = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", this);


		mContext = this;
		mainActivity = this;
		// Maps saved language codes to the locale names used for resources: "zh" becomes "ch" and
		// "jp" becomes "ja", and any other code is used as it is.
		String language = CommonMethod.loadLanguage(mContext);
		if(language.equals("zh"))
		{
			language = "ch";
		}
		else if(language.equals("jp"))
		{
			language = "ja";
		}

		// The locale is applied before setContentView so the layout's strings come from that
		// locale's resources.
		setLocale(language);
		setContentView(R.layout.main);

		tracker.trackEvent("Clicks", "Button", "clicked", 77);
		
		tracker.setCustomVar(1, "Navigation Type", "Button click", 2);
		tracker.trackPageView("/Android-Main");  
		
		// Sends the queued event, custom variable and page view now rather than waiting for a
		// later dispatch.
		tracker.dispatch();
		//3G 설정 Popup 체크
		CommonConstants _CC = new CommonConstants();
		Log.v("3g", "cc." + _CC.is3GPopupOK);

		// Writes version 1.0 to "SettingPage" each time the activity is created.
		setInitVersion();

		Log.v("tempLang", "tempLang MAIN= ");
		Log.v("test", "load language 4= " + CommonMethod.loadLanguage(mContext));
	}

	public void setLocale(String lang)
	{
		// Changes both the JVM default locale and the base context's resource configuration; only
		// views inflated or strings fetched afterwards pick up the change.
		Locale locale = new Locale(lang);           
		Locale.setDefault(locale);  
		Configuration config = getBaseContext().getResources().getConfiguration();

		config.locale = locale;

		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    }

	private void setInitVersion() {
		SharedPreferences prefs = getSharedPreferences("SettingPage", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("version", 1.0f);
		editor.commit();
	}


	/**
	 * initial Resource
	 */
	private void initResource() {
		// Each id has to exist in R.layout.main, or the setOnClickListener calls below hit a null
		// view.
		iv_term = (ImageView) findViewById(R.id.Btn_Term);
		iv_lesson = (ImageView) findViewById(R.id.Btn_Lesson);
		iv_community = (ImageView) findViewById(R.id.Btn_Community);
		iv_vod = (ImageView) findViewById(R.id.Btn_VOD);
		iv_setting = (ImageView) findViewById(R.id.Btn_Setting);
		iv_wtf = (ImageView) findViewById(R.id.Btn_WTF);

		iv_term.setOnClickListener(this);
		iv_lesson.setOnClickListener(this);
		iv_community.setOnClickListener(this);
		iv_vod.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		iv_wtf.setOnClickListener(this);

		mHandler = new Handler();


	}				// end initResource()

	@Override
	public void onClick(View v) {
		// Every case starts its target and finishes this screen, so the menu is not left on the
		// back stack; an unmatched id does nothing.
		switch (v.getId()) {
			case R.id.Btn_Term:
				
				Intent tIntent = new Intent(this, TermActivity.class);
				startActivity(tIntent);
				finish();
				break;
			case R.id.Btn_Lesson:
				
				Intent lIntent = new Intent(this, LessonActivity.class);
				startActivity(lIntent);
				finish();
				break;
			case R.id.Btn_Community:
				
				Intent commuIntent = new Intent(this, CommunityActivity.class);
				startActivity(commuIntent);
				finish();
				break;
			case R.id.Btn_VOD:
				
				Intent vIntent = new Intent(this, VodActivity.class);
				startActivity(vIntent);
				finish();
				break;
			case R.id.Btn_Setting:
				
				Intent setIntent = new Intent(this, SettingActivity.class);
				startActivity(setIntent);
				finish();
				break;
			case R.id.Btn_WTF:
				
				// Opens the site in whatever app handles ACTION_VIEW for that URI.
				Uri uri = Uri.parse("http://www.wtf.org");
				Intent browse = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browse);
				finish();
				break;
		}

	}				// end onClick()

	/**
	 * Back presses counted by onBackPressed; the value lasts for the life of this activity
	 * instance.
	 */
	private int endCount = 0;


	//////////////////////////////////SNS 메소드///////////////////////////////////
	public String getFacebookName() {
		// Returned unchanged if the request, the read or the JSON parse fails.
		String username = "  페이스북 로그인이 필요합니다.";
		try {
			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			// Blocking GET on the calling thread; the token from loadToken is appended to the
			// query without encoding.
			HttpGet httpGet = new HttpGet("https://graph.facebook.com/me?access_token=" + loadToken());
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			// Reads in 1 MB chunks: a full read appends the whole array and a partial one only its
			// first rsize chars, so a 300-char body gives one read of 300 and then -1.
			final int size = 1024 * 1024;
			char buff[] = new char[size];
			while (true) {
				int rsize = br.read(buff);
				if (rsize == -1)
					break;
				else if (rsize == size) {
					sb.append(buff);
				} else {
					for (int i = 0; i < rsize; i++) {
						sb.append(buff[i]);
					}
				}
			}
			br.close();
			client.getConnectionManager().shutdown();
			Log.v("getFacebookName", "getFacebookName  = " + sb.toString());
			String jString = sb.toString();
			JSONObject jsonObject = new JSONObject(jString);
			// getString throws JSONException when "name" is absent, as in an error response, which
			// leaves the default in place.
			username = jsonObject.getString("name");
		} catch (JSONException je) {
			Log.e("jsonErr", "json error", je);
		}
		catch (Exception e) {
			Log.e("execption", "no exist file", e);
		}

		return username;

	}

	private String loadToken() {

		String access_token = "  페이스북 로그인이 필요합니다.";

		// getString returns null when no token is saved, so the placeholder survives only if prefs
		// were null; concatenating that null into the URL gives the text "null".
		SharedPreferences prefs = getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		if (prefs != null) {
			access_token = prefs.getString("access_token", null);
		}

		return access_token;

	}

	/**
	 * Posts onLogoutFinish to mHandler so logout listeners are told on the thread that created it,
	 * the UI thread.
	 */
	private class LogoutRequestListener extends BaseRequestListener {

		public void onComplete(String response, final Object state) {

			mHandler.post(new Runnable() {
					public void run() {

						SessionEvents.onLogoutFinish();
					}
				});

		}

	}

}
