/*
 * Runs the Facebook sign-in screen: it restores any saved session into the login button, registers
 * auth and logout listeners through SessionEvents, and forwards activity results to the SDK so a
 * login started from the button can finish. The listeners act only while
 * CommonConstants.FacebookActivityName holds this screen's name, which onCreate sets. A successful
 * login stores the auto-login flag, swaps the button for its pressed image and, one second later,
 * closes the screen, reopening SettingActivity first when the "isSetting" extra was true. Logout
 * clears the "facebook" flag in the "SettingPage" preferences.
 */
package com.skplanet.taekwondo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.community.CommunityPostActivity;
import com.skplanet.taekwondo.facebook.AsyncFacebookRunner;
import com.skplanet.taekwondo.facebook.BaseRequestListener;
import com.skplanet.taekwondo.facebook.Facebook;
import com.skplanet.taekwondo.facebook.FacebookError;
import com.skplanet.taekwondo.facebook.LoginButton;
import com.skplanet.taekwondo.facebook.SessionEvents;
import com.skplanet.taekwondo.facebook.SessionStore;
import com.skplanet.taekwondo.facebook.Util;
import com.skplanet.taekwondo.lesson.LessonActivity;
import com.skplanet.taekwondo.lesson.LessonSubActivity;
import com.skplanet.taekwondo.lesson.VodPlayer;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.term.TermContentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginActivity extends Activity {

	String[] permission;

	/**
	 * Filled with the "id" field of the "me" response once getRequestFaceBook's request completes.
	 */
	public String USER_ID;
	private LoginButton check_facebook;
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private String mCalledActivity;
	/**
	 * Read from the "isSetting" extra; the close button, the back key and a successful login all
	 * reopen SettingActivity when it is true.
	 */
	private boolean m_isCalledSetting;
	
	private int m_window_size = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// FileDownload compares its context with this value to decide whether to update a row on
		// screen or only show a toast.
		CommonConstants.mContext = this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (m_isCalledSetting) {
			Intent i = new Intent(this, SettingActivity.class);
			startActivity(i);
			finish();
		} else
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.facebook_login_page);

		mCalledActivity = "";

		// The static's current value, left by the opening screen, serves as the extra key, so this
		// must run before the name is overwritten below; the result is null when the extra is
		// absent.
		mCalledActivity = getIntent().getStringExtra(
				CommonConstants.FacebookActivityName);

		m_isCalledSetting = getIntent().getBooleanExtra("isSetting", false);

		initResource();

		// initResource must come first, because initFacebook passes the button it finds to
		// LoginButton.init.
		initFacebook();

		check_facebook.setBackgroundResource(R.drawable.st_btn_sign_face_nor);

		// Both session listeners check this value, so they act only while no other screen has
		// replaced it.
		CommonConstants.FacebookActivityName = "FacebookLoginActivity";

	}

	
    private ImageView m_btn_close;
    private boolean m_isTouchable;

    private void initResource() {

        mContext = this;

        mHandler = new Handler();

        m_isTouchable = true;

		// The value is used only as zero or not zero: zero picks the standard drawables, anything
		// else the x2 ones.
		m_window_size = CommonMethod.getDiviceWindowSize(mContext);
        
		m_btn_close = (ImageView) findViewById(R.id.btn_close);
        m_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_isCalledSetting) {
                    Intent i = new Intent(FacebookLoginActivity.this, SettingActivity.class);
                    startActivity(i);
                    finish();
                } else
                    finish();
            }
        });

        check_facebook = (LoginButton) findViewById(R.id.check_facebook);
    }

	private void initFacebook() {
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// The saved session is restored before the button is initialised so the button starts from
		// the stored login state.
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(new SampleAuthListener());
		SessionEvents.addLogoutListener(new SampleLogoutListener());

		check_facebook.init(this, mFacebook);
	}

	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			// Auth events are ignored unless this screen's name is the current one.
			if (CommonConstants.FacebookActivityName
					.equals("FacebookLoginActivity")) {
				CommonMethod.putAutoLoginInfo(mContext, true);

				m_isTouchable = false;
				// The delayed close is not scheduled when the activity is already finishing.
				if (!isFinishing()) nextActivity();
			}

		}

		public void onAuthFail(String error) {

		}
	}

	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			if (CommonConstants.FacebookActivityName
					.equals("FacebookLoginActivity")) {
				// Only the "facebook" flag in "SettingPage" is cleared; other settings keep their
				// values.
				SharedPreferences pref = getSharedPreferences("SettingPage", MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("facebook", false);
				edit.commit();
			}

		}
	}



	public void getRequestFaceBook() {
		// "me" asks for the signed-in user's profile; the answer arrives in SampleRequestListener,
		// not here.
		mAsyncRunner.request("me", new SampleRequestListener());
	}

	public class SampleRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			JSONObject jsonObj = null;
			try {

				// A parse or SDK error is only logged, and USER_ID keeps its previous value.
				jsonObj = Util.parseJson(response);
				USER_ID = jsonObj.getString("id");

			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example",
						"Facebook Error: " + e.getMessage());
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String tag = "facebooklogin";

		// mContext is set in initResource, which onCreate runs before any result can arrive.
		mFacebook.authorizeCallback(requestCode, resultCode, data, tag, mContext);

	}
    Handler mHandler;
    Context mContext;

    public void nextActivity() {
		// The pressed image goes both on the hidden button and on the cover view that replaces it,
		// so the screen shows the pressed state during the delay.
		check_facebook.setBackgroundResource(m_window_size == 0 ? R.drawable.st_btn_sign_face_pre
				: R.drawable.x2_st_btn_sign_face_pre);
		ImageView iv = (ImageView) findViewById(R.id.facebook_cover);
		iv.setBackgroundResource(m_window_size == 0 ? R.drawable.st_btn_sign_face_pre
				: R.drawable.x2_st_btn_sign_face_pre );
		iv.setVisibility(View.VISIBLE);
		check_facebook.setVisibility(View.INVISIBLE);

		// The one-second delay keeps the pressed image visible before the screen closes.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (m_isCalledSetting) {
					Intent i = new Intent(FacebookLoginActivity.this,
							SettingActivity.class);
					startActivity(i);
					finish();
				} else
					finish();

			}
		}, 1000);
	}

	private void setReturnActivity() {

		if (mCalledActivity
				.equals("CommunityPostActivity")) {
			Intent i = new Intent(this, CommunityPostActivity.class);
			startActivity(i);
		} else if (mCalledActivity.equals("LessonActivity")) {
			Intent i = new Intent(this, LessonActivity.class);
			startActivity(i);
		} else if (mCalledActivity
				.equals("LessonSubActivity")) {
			Intent i = new Intent(this, LessonSubActivity.class);
			startActivity(i);
		} else if (mCalledActivity.equals("VodPlayer")) {
			Intent i = new Intent(this, VodPlayer.class);
			startActivity(i);
		} else if (mCalledActivity.equals("TermContentActivity")) {
			Intent i = new Intent(this, TermContentActivity.class);
			startActivity(i);
		}

		finish();

	}

}
