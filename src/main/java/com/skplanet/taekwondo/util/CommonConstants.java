/*
 * Holds the process-wide state that the screens share. Static fields hold the server and data
 * URLs, the download folder, the screen currently in front, the Facebook login caller and the
 * scrap-first flag. Instances carry only three flags, such as the 3G consent value that a screen
 * writes to preferences. ShowToast lets a background download report completion through whatever
 * screen is in front.
 */
package com.skplanet.taekwondo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.skplanet.taekwondo.R;

/**
 * Values shared by every screen. The URLs all point at the backend on this machine; its port comes
 * from the "backend.port" system property (8090 when unset).
 */
public class CommonConstants {

	/**
	 * DefaultUrl starts equal to DefaultRightUrl; UserIntroActivity assigns it again on start.
	 * Requests go to DefaultUrl, files to DefaultDataURL (Korean) or DefaultDataGlobalURL (others).
	 */
	public static String DefaultRightUrl = "http://127.0.0.1:"
			+ System.getProperty("backend.port", "8090") + "/";
	/**
	 * Both data URLs start at the same base as the request URL; other code can assign them
	 * separately.
	 */
	public static String DefaultUrl = DefaultRightUrl;
	public static String DefaultDataURL = DefaultRightUrl;
	public static String DefaultDataGlobalURL = DefaultRightUrl;

	/** App folder for downloads; set by UserIntroActivity. */
	public static String DefaultPath;

	/** The screen in front; every activity sets it in onResume. */
	public static Context mContext;

	/** Name of the screen that asked for the Facebook login ("" when none). */
	public static String FacebookActivityName = "";

	/** When true, the term list shows scrapped terms first after its next load. */
	public static boolean isScrap;

	/**
	 * These are per-instance values, unlike the statics above, so each new CommonConstants starts
	 * with all three false.
	 */
	public boolean is3GPopupOK;
	public boolean checkFacebook;
	public boolean checkTwitter;

	public CommonConstants() {
	}

	public CommonConstants(boolean is3GPopupOK) {
		this.is3GPopupOK = is3GPopupOK;
	}

	/**
	 * Called from a download thread when a download ends while another screen is in front. The
	 * toast is shown on the main thread through the screen in front at the time of the call.
	 */
	public static void ShowToast(final String title) {
		// The context is read once, so the toast appears on the screen that was in front at the
		// call, even if another screen comes up before the toast runs. Before any onResume has set
		// it, the call does nothing.
		final Context context = mContext;
		if (context == null) {
			return;
		}
		// A Handler on the main looper lets this run from a download thread, because a toast must
		// be shown on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// For a title Basic, the text is 'Basic' followed by a space and the
				// download-finished string.
				String msg = "'" + title + "' "
						+ context.getResources().getString(R.string.lesson_download_enddialog_title);
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
