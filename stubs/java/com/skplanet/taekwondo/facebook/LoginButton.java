/*
 * Stand-in for the Facebook Android SDK sample LoginButton (the sign-in with Facebook): signs a
 * local user in at once (id, name, username from the system properties "signin.id", "signin.name",
 * "signin.username"), with token "local-<id>" valid 60 days. No network. The layouts give it its
 * image; none is set here.
 */
package com.skplanet.taekwondo.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import org.json.JSONObject;

public class LoginButton extends ImageButton {

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private Facebook mFb;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** From here on a tap logs in, or logs out when the session is valid. */
	public void init(final Activity activity, final Facebook fb) {
		mFb = fb;
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mFb.isSessionValid()) {
					logout();
				} else {
					toLoginFacebook();
				}
			}
		});
	}

	/** Opens the local session, saves it and the user, then fires SessionEvents.onLoginSuccess(). */
	public void toLoginFacebook() {
		if (mFb == null) {
			mFb = new Facebook(null);
		}
		JSONObject user = Util.localUser();
		mFb.setAccessToken("local-" + user.optString("id"));
		mFb.setAccessExpires(System.currentTimeMillis() + SESSION_MILLIS);
		SessionStore.save(mFb, getContext());

		SharedPreferences.Editor editor = getContext().getSharedPreferences("facebook-info",
				Context.MODE_PRIVATE).edit();
		editor.putString("id", user.optString("id"));
		editor.putString("name", user.optString("name"));
		editor.putString("username", user.optString("username"));
		editor.commit();

		SessionEvents.onLoginSuccess();
	}

	private void logout() {
		SessionEvents.onLogoutBegin();
		new AsyncFacebookRunner(mFb).logout(getContext(), null, new BaseRequestListener() {
			public void onComplete(String response, Object state) {
				// The SDK sample posts this to the UI thread through a Handler; here it runs at
				// once, on the thread that called logout.
				SessionEvents.onLogoutFinish();
			}
		});
	}
}
