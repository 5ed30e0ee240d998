/*
 * Static helpers the screens call to keep small settings, turn the stored language into the
 * server's language codes, measure the display and report a video view. Every getter opens its
 * SharedPreferences file again on each call, so a value written by one screen is seen by the next
 * without any in-memory state. The on/off flags all go through the private putBoolean and
 * getBoolean into the settings file. loadLanguageForData builds on loadLanguage. sendCountToServer
 * is the only network call and runs on a thread of its own.
 */
package com.skplanet.taekwondo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Helpers shared by the screens. Values are kept in SharedPreferences: the language in
 * "LANGUAGE", the sign-in in "facebook-session" / "facebook-info" (written by the login button),
 * everything else in "SettingPage".
 */
public class CommonMethod {

	/**
	 * Names of the SharedPreferences files; MODE_PRIVATE keeps each file to this app.
	 */
	private static final String PREF_LANGUAGE = "LANGUAGE";
	private static final String PREF_SESSION = "facebook-session";
	private static final String PREF_INFO = "facebook-info";
	private static final String PREF_SETTING = "SettingPage";

	/**
	 * Keys inside the settings file; the four flag keys are read and written only through
	 * putBoolean and getBoolean, so a flag never written reads as false.
	 */
	private static final String KEY_AUTO_LOGIN = "autoLogin";
	private static final String KEY_CLICK_LATER = "clickLater";
	private static final String KEY_NOTIFICATION_USEABLE = "notificationUseable";
	private static final String KEY_TWITTER = "twitterSession";
	// Same entry that MainActivity writes on every launch.
	private static final String KEY_VERSION = "version";
	/**
	 * Prefix only: the language code is appended, giving each language its own entry, e.g.
	 * notificationNumber_ko and notificationNumber_en.
	 */
	private static final String KEY_NOTIFICATION_NUMBER = "notificationNumber_";

	/**
	 * The language code stored under "lng": the system language stored by the intro on first
	 * start, or the one chosen in the settings (ko, en, fr, ch, sp, jp). Falls back to the system
	 * language when nothing is stored yet.
	 */
	public static String loadLanguage(Context ctx) {
		// An empty stored value counts the same as a missing one, so clearing lng puts the app
		// back on the system language.
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_LANGUAGE, Context.MODE_PRIVATE);
		String lng = prefs.getString("lng", "");
		if (lng.equals("")) {
			// Locale.getLanguage gives a lower-case code such as ko, zh or ja, which
			// loadLanguageForData then maps.
			lng = ctx.getResources().getConfiguration().locale.getLanguage();
		}
		return lng;
	}

	/**
	 * The language code the server's data uses: ko, en, fr, ch, sp or jp. System codes are
	 * mapped to the app's (zh -> ch, ja -> jp, es -> sp); any other language gets en.
	 */
	public static String loadLanguageForData(Context ctx) {
		// Example: a device set to Spanish with nothing stored gives es from loadLanguage and sp
		// here; a stored sp is returned unchanged; German (de) matches no branch and gets en.
		String lng = loadLanguage(ctx);
		if (lng.equals("zh")) {
			return "ch";
		} else if (lng.equals("ja")) {
			return "jp";
		} else if (lng.equals("es")) {
			return "sp";
		} else if (lng.equals("ko") || lng.equals("en") || lng.equals("fr")
				|| lng.equals("ch") || lng.equals("sp") || lng.equals("jp")) {
			// The app's own codes pass through unchanged, so a value stored by the settings is
			// never mapped a second time.
			return lng;
		}
		return "en";
	}

	/**
	 * True when a sign-in token is stored and has not expired (expires_in 0 never expires).
	 */
	public static boolean isloadFacebookSessionValid(Context ctx) {
		// expires_in is compared with System.currentTimeMillis, so it is taken as an absolute time
		// in milliseconds, not a duration.
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_SESSION, Context.MODE_PRIVATE);
		String token = prefs.getString("access_token", null);
		long expires = prefs.getLong("expires_in", 0);
		// A null or empty token fails first, so an expiry alone never makes the session valid.
		return token != null && !token.equals("")
				&& (expires == 0 || expires > System.currentTimeMillis());
	}

	/**
	 * A value of the signed-in user ("id", "name", "username"); "" when none is stored.
	 */
	public static String getFacebookInfoFromPref(Context ctx, String key) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_INFO, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	/**
	 * Each put/get pair below stores one boolean in the settings file; commit writes
	 * synchronously, so the value is on disk before the put method returns.
	 */
	public static void putAutoLoginInfo(Context ctx, boolean autoLogin) {
		putBoolean(ctx, KEY_AUTO_LOGIN, autoLogin);
	}

	public static boolean getAutoLoginInfoByPref(Context ctx) {
		return getBoolean(ctx, KEY_AUTO_LOGIN);
	}

	public static void putIsClickLater(Context ctx, boolean clickLater) {
		putBoolean(ctx, KEY_CLICK_LATER, clickLater);
	}

	public static boolean getIsClickLater(Context ctx) {
		return getBoolean(ctx, KEY_CLICK_LATER);
	}

	public static void putNotificationUseable(Context ctx, boolean useable) {
		putBoolean(ctx, KEY_NOTIFICATION_USEABLE, useable);
	}

	public static boolean getNotificationUseable(Context ctx) {
		return getBoolean(ctx, KEY_NOTIFICATION_USEABLE);
	}

	public static void putTwitterSessionValid(Context ctx, boolean valid) {
		putBoolean(ctx, KEY_TWITTER, valid);
	}

	public static boolean isloadTwitterSessionValid(Context ctx) {
		return getBoolean(ctx, KEY_TWITTER);
	}

	/**
	 * Stored as a float; until the first call, getAppVersion returns 1.0.
	 */
	public static void putAppVersion(Context ctx, float version) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREF_SETTING,
				Context.MODE_PRIVATE).edit();
		editor.putFloat(KEY_VERSION, version);
		editor.commit();
	}

	public static float getAppVersion(Context ctx) {
		return ctx.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).getFloat(
				KEY_VERSION, 1.0f);
	}

	/**
	 * Remembers the idx of the last notice seen, separately for each language.
	 */
	public static void putNotificationNumber(Context ctx, int idx, String lang) {
		// Reads and writes must pass the same lang string, because it becomes part of the key; a
		// language with no stored idx reads as 0.
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREF_SETTING,
				Context.MODE_PRIVATE).edit();
		editor.putInt(KEY_NOTIFICATION_NUMBER + lang, idx);
		editor.commit();
	}

	public static int getNotificationNumber(Context ctx, String lang) {
		return ctx.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).getInt(
				KEY_NOTIFICATION_NUMBER + lang, 0);
	}

	/**
	 * 0 for a display up to 720 px wide, 1 for a wider one (the x2_ images).
	 */
	public static int getDiviceWindowSize(Context ctx) {
		// Example: a 1080 px wide display gives 1, while a 720 px one gives 0, since the test is
		// strictly greater than 720.
		return getDiviceWindowSizeReturnWidth(ctx) > 720 ? 1 : 0;
	}

	public static int getDiviceWindowSizeReturnWidth(Context ctx) {
		// Read again on each call; nothing is cached.
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Tells the server that a video was opened. The request runs on its own thread, so this can
	 * be called from the UI thread; the reply is only logged.
	 */
	public static void sendCountToServer(Context ctx, final String type, final String idx,
			final String udid) {
		// One plain thread per call, with no pool or queue, and the caller never learns whether
		// the count reached the server.
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder();
					HttpClient client = new DefaultHttpClient();
					// DefaultUrl is read when the thread runs, so a value set beforehand, as
					// AppTestBase does, is the one used.
					String postURL = CommonConstants.DefaultUrl + "VodCount.do";
					HttpPost post = new HttpPost(postURL);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type", type));
					params.add(new BasicNameValuePair("idx", idx));
					params.add(new BasicNameValuePair("udid", udid));
					// The three values go as a UTF-8 form body, so non-ASCII values are
					// percent-encoded as UTF-8 bytes.
					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					post.setEntity(ent);

					HttpResponse responsePOST = client.execute(post);
					HttpEntity resEntity = responsePOST.getEntity();
					InputStream content = resEntity.getContent();
					// The whole reply is gathered 1024 characters at a time; read returns -1 at
					// the end of the stream.
					BufferedReader br = new BufferedReader(new InputStreamReader(content));
					char[] readBuf = new char[1024];
					int resultSize = 0;
					while ((resultSize = br.read(readBuf)) != -1) {
						sb.append(readBuf, 0, resultSize);
					}
					br.close();
					Log.v("VodCount", "VodCount = " + sb.toString());
				} catch (Exception e) {
					// Every exception ends the thread here after being logged, so a failed count
					// neither reaches the caller nor stops the app.
					Log.e("execption", "VodCount failed", e);
				}
			}
		}.start();
	}

	/**
	 * Shared by all the flag setters: opens the settings file, puts one boolean and commits
	 * synchronously.
	 */
	private static void putBoolean(Context ctx, String key, boolean value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREF_SETTING,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private static boolean getBoolean(Context ctx, String key) {
		// A flag never stored returns false, so every flag starts off until its put method is
		// called.
		return ctx.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).getBoolean(key, false);
	}
}
