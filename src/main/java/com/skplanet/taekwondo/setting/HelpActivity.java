/*
 * Shows an about screen with three text rows, each opening its own screen, plus a back image that
 * closes this screen.
 */
package com.skplanet.taekwondo.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;

public class HelpActivity extends Activity implements OnClickListener{
	
	private TextView tv_help,tv_company,tv_model;
	

	/**
	 * Runs the default back handling first, then saves true under 3G_POPUP in the private "3g"
	 * preferences with a synchronous commit.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonConstants cc = new CommonConstants();
		cc.is3GPopupOK = true;
		SharedPreferences prefs = getSharedPreferences("3g",MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("3G_POPUP",cc.is3GPopupOK);
		editor.commit();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);						
		TextView title = (TextView)findViewById(R.id.textView);
		title.setText(R.string.about);
		ImageView backbtn = (ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		tv_help = (TextView) findViewById(R.id.help);
		tv_company = (TextView) findViewById(R.id.company);
		tv_model = (TextView) findViewById(R.id.model);
		
		// All three rows and the back image share this activity's onClick, which tells them apart
		// by view id.
		tv_help.setOnClickListener(this);
		tv_company.setOnClickListener(this);
		tv_model.setOnClickListener(this);
		((TextView) findViewById(R.id.textView)).setText(R.string.about);
		tv_help.setText(R.string.setting_sub_about_title_help);
		tv_company.setText(R.string.setting_sub_about_title_company);
		tv_model.setText(R.string.setting_sub_about_title_model_info);
	}
	
	
	
	/**
	 * Each row starts its screen with FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the
	 * task, the activities above it are cleared instead of a new copy being stacked on top. Clicks
	 * on any other view do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbtn) {
			finish();
		} else if ( v.getId() ==R.id.help) {
			Intent i = new Intent(this,HelpDetailActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);	
		
		} else if ( v.getId() ==R.id.company) {
			Intent i = new Intent(this,CompanyActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		
		} else if ( v.getId() ==R.id.model) {
			Intent i = new Intent(this,ProfileActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	
}
