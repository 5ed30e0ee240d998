/*
 * Shows a fixed company page with a title and a back button. The system back key also stores the
 * 3G consent flag, while the on-screen back button only closes the screen.
 */
package com.skplanet.taekwondo.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;

/**
 * Company page opened from About: a title and a fixed text from the layout.
 */
public class CompanyActivity extends Activity implements OnClickListener {

	/**
	 * Stores true under "3G_POPUP" after the normal back handling, like the other settings
	 * screens.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The instance only carries the flag; the value is written to the "3g" preferences file,
		// and commit writes it before returning.
		CommonConstants cc = new CommonConstants();
		cc.is3GPopupOK = true;
		SharedPreferences prefs = getSharedPreferences("3g",MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("3G_POPUP",cc.is3GPopupOK);
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company);
		((TextView)findViewById(R.id.textView)).setText(R.string.setting_sub_about_title_company);
		ImageView backbtn = (ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This button finishes directly and does not go through onBackPressed, so it never writes
		// "3G_POPUP".
		if (v.getId() == R.id.backbtn) {
			finish();
		}
	}
}
