/*
 * Stand-in for the Facebook Android SDK session object: holds a local sign-in session (access
 * token and expiry) that LoginButton opens and SessionStore keeps. No network, no Facebook app.
 */
package com.skplanet.taekwondo.facebook;

import android.content.Context;
import android.content.Intent;

public class Facebook {

	private String mAppId;
	private String mAccessToken = null;
	/** Absolute expiry in ms since epoch; 0 = never expires. */
	private long mAccessExpires = 0;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * The real SDK finishes its login activity here. The local sign-in never starts an activity
	 * for a result, so there is nothing to do.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data, String tag, Context context) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
