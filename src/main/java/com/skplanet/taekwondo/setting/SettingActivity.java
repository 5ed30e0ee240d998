/*
 * Builds the settings screen. Two checkboxes write straight to preferences as soon as they change:
 * 3G consent goes to "SettingPage", and auto-login goes through CommonMethod. onResume redraws the
 * Facebook row from the stored session, because the login screen may have changed it. The Facebook
 * row and the language dialog both leave this screen and start another activity, so the next
 * screen shown is built fresh. Back always returns to a new MainActivity.
 */
package com.skplanet.taekwondo.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.skplanet.taekwondo.MainActivity;
import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.FacebookLoginActivity;

/**
 * Settings: purchase list, About, Facebook connection, 3G consent, auto-login, language and the
 * app version. Like the section screens it is reached from MainActivity, which it starts again
 * on back.
 */
public class SettingActivity extends Activity implements OnClickListener {

	/** Codes stored under "LANGUAGE"/"lng", in the order of the dialog's items. */
	private static final String[] LANG_CODES = {"ko", "en", "fr", "ch", "sp", "jp"};

	/**
	 * tv_sns shows the user name or a "not logged in" label; tv_facebook shows the log-in or
	 * log-out action. Both are set in onResume.
	 */
	private TextView tv_sns, tv_facebook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		tv_sns = (TextView) findViewById(R.id.sns);
		tv_facebook = (TextView) findViewById(R.id.check_facebook_setting);
		// Every one of these views sends its clicks to onClick, which tells them apart by id.
		int[] clickIds = {R.id.backbtn, R.id.buylist, R.id.about, R.id.sns, R.id.check_facebook_setting, R.id.language};
		for (int i = 0; i < clickIds.length; i++) {
			findViewById(clickIds[i]).setOnClickListener(this);
		}

		// 3G 허용: the intro skips its consent dialog when "SettingPage"/"3g" is true.
		final SharedPreferences setting = getSharedPreferences("SettingPage", MODE_PRIVATE);
		CheckBox check3g = (CheckBox) findViewById(R.id.check_3g);
		// Unset means not allowed, so a first launch shows the box unchecked.
		check3g.setChecked(setting.getBoolean(MainActivity.KEY_3G, false));
		check3g.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setting.edit().putBoolean(MainActivity.KEY_3G, isChecked).commit();
			}
		});

		// 자동 로그인: when off, MainActivity logs out on leaving.
		CheckBox chkAuto = (CheckBox) findViewById(R.id.chkAuto);
		chkAuto.setChecked(CommonMethod.getAutoLoginInfoByPref(this));
		chkAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CommonMethod.putAutoLoginInfo(SettingActivity.this, isChecked);
			}
		});

		((TextView) findViewById(R.id.tv_version)).setText(String.valueOf(setting.getFloat("version", 1.0f)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonConstants.mContext = this;
		// The login screen may have logged in or out since this screen was drawn.
		if (CommonMethod.isloadFacebookSessionValid(this)) {
			tv_sns.setText(CommonMethod.getFacebookInfoFromPref(this, "name"));
			tv_facebook.setText(R.string.setting_btn_log_out);
		} else {
			tv_sns.setText(R.string.setting_lb_no_login);
			tv_facebook.setText(R.string.setting_btn_log_in);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this screen. The new MainActivity then slides in
		// with the leftin/leftout animation.
		super.onBackPressed();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.leftin, R.anim.leftout);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			// The on-screen back button takes the same path as the system back key.
			onBackPressed();
			break;
		case R.id.buylist:
			startActivity(new Intent(this, BuyListActivity.class));
			break;
		case R.id.about:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.sns:
		case R.id.check_facebook_setting:
			// The login screen logs in, or out when a session exists, and then starts this
			// screen again, so this one finishes.
			Intent fb = new Intent(this, FacebookLoginActivity.class);
			fb.putExtra("isSetting", true);
			startActivity(fb);
			finish();
			break;
		case R.id.language:
			showLanguageDialog();
			break;
		}
	}

	private void showLanguageDialog() {
		// The names must stay in the same order as LANG_CODES, because the chosen position indexes
		// that array.
		String[] names = {
				getString(R.string.setting_main_select_lang_dialog_kr),
				getString(R.string.setting_main_select_lang_dialog_en),
				getString(R.string.setting_main_select_lang_dialog_fr),
				getString(R.string.setting_main_select_lang_dialog_ch),
				getString(R.string.setting_main_select_lang_dialog_sp),
				getString(R.string.setting_main_select_lang_dialog_jp)};
		String now = CommonMethod.loadLanguageForData(this);
		// When the stored code is not in LANG_CODES, checked stays -1 and the dialog opens with
		// nothing selected.
		int checked = -1;
		for (int i = 0; i < LANG_CODES.length; i++) {
			if (LANG_CODES[i].equals(now)) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.setting_lb_language)
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SharedPreferences.Editor editor = getSharedPreferences("LANGUAGE", MODE_PRIVATE).edit();
						// which is the tapped row, for example 1 for the English entry, which
						// stores "en".
						editor.putString("lng", LANG_CODES[which]);
						editor.commit();
						// MainActivity applies the locale in onCreate, so it starts again.
						startActivity(new Intent(SettingActivity.this, MainActivity.class));
						finish();
					}
				}).show();
	}
}
