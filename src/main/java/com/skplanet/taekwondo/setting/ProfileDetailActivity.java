/*
 * Shows one profile chosen by the "a" string extra of the launching intent. onCreate sets up the
 * window and the back image, keeps the intent, looks up the views in initResource, then fills them
 * in setModelResource. Each of six fixed branches sets a picture, takes the name and description
 * straight from extras "a" and "b", and builds the highlight and site texts from string resources.
 * The system back key also stores true under "3G_POPUP" in the "3g" preferences, while the back
 * image only finishes.
 */
package com.skplanet.taekwondo.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;

public class ProfileDetailActivity extends Activity implements View.OnClickListener {

	private TextView tv_name;
	private TextView tv_description;
	private TextView tv_sitename;
	private TextView tv_highlights;
	private TextView tv_highlights_sub1;
	private TextView tv_highlights_sub2;
	private TextView tv_sitename_sub;
	private ImageView iv_pic;
	/**
	 * Intent that started this screen, kept in onCreate so setModelResource can read extras "a"
	 * and "b" after the views exist.
	 */
	private Intent mModelIntent;
	private int[] btnResId = { R.id.btn_1, R.id.btn_2, R.id.btn_3,
			R.id.btn_4, R.id.btn_5, R.id.btn_6 };

	/**
	 * super.onBackPressed runs first, so the activity is already finishing when the value is
	 * written; commit is synchronous, so the write completes before this method returns.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag passes through a fresh CommonConstants instance only to be copied out; what
		// persists is the boolean under key "3G_POPUP" in the private "3g" file.
		CommonConstants cc = new CommonConstants();
		cc.is3GPopupOK = true;
		SharedPreferences prefs = getSharedPreferences("3g", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("3G_POPUP", cc.is3GPopupOK);
		editor.commit();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.profile_detail);

		ImageView backbtn = (ImageView) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);

		mModelIntent = getIntent();

		// Order matters: setModelResource writes through the view fields, which stay null until
		// initResource has run.
		initResource();
		setModelResource();
	}

	/**
	 * The "a" extra is compared with equals, which is case-sensitive, against six literal names; a
	 * name matching none leaves every view as the layout defines it.
	 */
	private void setModelResource() {

		if (mModelIntent.getStringExtra("a").equals("Dana")) {
			iv_pic.setImageResource(R.drawable.st_profile_tammy);
			tv_name.setText(mModelIntent.getStringExtra("a"));
			tv_description.setText(mModelIntent.getStringExtra("b"));
			// Four year strings are joined with newlines from 4 down to 1, the same order used for
			// the description lines set next, so each of the two columns shows four lines.
			tv_highlights_sub1
					.setText(getResources().getString(
							R.string.profile_taemi_year4)
							+ "\n"
							+ getResources().getString(
									R.string.profile_taemi_year3) + "\n" +

							getResources().getString(
									R.string.profile_taemi_year2)
							+ "\n"
							+ getResources().getString(
									R.string.profile_taemi_year1));
			tv_highlights_sub2.setText(getResources().getString(
					R.string.profile_taemi4)
					+ "\n"
					+ getResources().getString(R.string.profile_taemi3) + "\n" +

					getResources().getString(R.string.profile_taemi2) + "\n"
					+ getResources().getString(R.string.profile_taemi1));
			tv_sitename_sub.setText(getResources().getString(
					R.string.profile_taemi_site));
		} else if (mModelIntent.getStringExtra("a").equals("Luis")) {
			iv_pic.setImageResource(R.drawable.st_profile_marco);

			tv_name.setText(mModelIntent.getStringExtra("a"));
			tv_description.setText(mModelIntent.getStringExtra("b"));
			// Two-entry profile: years 2 and 1 over descriptions 2 and 1, one per line.
			tv_highlights_sub1.setText(getResources().getString(
					R.string.profile_marco_year2)
					+ "\n"
					+ getResources().getString(R.string.profile_marco_year1));
			tv_highlights_sub2
					.setText(getResources().getString(R.string.profile_marco2)
							+ "\n"
							+ getResources()
									.getString(R.string.profile_marco1));
			tv_sitename_sub.setText(getResources().getString(
					R.string.profile_marco_site));
		} else if (mModelIntent.getStringExtra("a").equals("Park Minho")) {
			iv_pic.setImageResource(R.drawable.st_profile_jackyoung);
			tv_name.setText(mModelIntent.getStringExtra("a"));
			tv_description.setText(mModelIntent.getStringExtra("b"));
			// The single-entry branches set one resource per text, with no newline joins.
			tv_highlights_sub1.setText(getResources().getString(
					R.string.profile_jaeyoung_year1));
			tv_highlights_sub2.setText(getResources().getString(
					R.string.profile_jaeyoung1));
			tv_sitename_sub.setText(getResources().getString(
					R.string.profile_jaeyoung_site));
		} else if (mModelIntent.getStringExtra("a").equals("Choi Yuna")) {
			iv_pic.setImageResource(R.drawable.st_profile_sukkyeong);
			tv_name.setText(mModelIntent.getStringExtra("a"));
			tv_description.setText(mModelIntent.getStringExtra("b"));
			tv_highlights_sub1.setText(getResources().getString(
					R.string.profile_sukyung_year1));
			tv_highlights_sub2.setText(getResources().getString(
					R.string.profile_sukyung1));
			tv_sitename_sub.setText(getResources().getString(
					R.string.profile_sukyung_site));

		} else if (mModelIntent.getStringExtra("a").equals("Tobias")) {
			iv_pic.setImageResource(R.drawable.st_profile_fabian);
			tv_name.setText(mModelIntent.getStringExtra("a"));
			tv_description.setText(mModelIntent.getStringExtra("b"));
			tv_highlights_sub1
					.setText(getResources().getString(
							R.string.profile_pabiang_year4)
							+ "\n"
							+ getResources().getString(
									R.string.profile_pabiang_year3)
							+ "\n"
							+ getResources().getString(
									R.string.profile_pabiang_year2)
							+ "\n"
							+ getResources().getString(
									R.string.profile_pabiang_year1));
			tv_highlights_sub2.setText(getResources().getString(
					R.string.profile_pabiang4)
					+ "\n"
					+ getResources().getString(R.string.profile_pabiang3)
					+ "\n"
					+ getResources().getString(R.string.profile_pabiang2)
					+ "\n"
					+ getResources().getString(R.string.profile_pabiang1));
			tv_sitename_sub.setText(getResources().getString(
					R.string.profile_pabiang_site));
		} else if (mModelIntent.getStringExtra("a").equals("Han Seojin")) {
			iv_pic.setImageResource(R.drawable.st_profile_junghee);
			tv_name.setText(mModelIntent.getStringExtra("a"));
			tv_description.setText(mModelIntent.getStringExtra("b"));
			tv_highlights_sub1
					.setText(getResources().getString(
							R.string.profile_jangjunhee_year4)
							+ "\n"
							+ getResources().getString(
									R.string.profile_jangjunhee_year3)
							+ "\n"
							+ getResources().getString(
									R.string.profile_jangjunhee_year2)
							+ "\n"
							+ getResources().getString(
									R.string.profile_jangjunhee_year1));
			tv_highlights_sub2.setText(getResources().getString(
					R.string.profile_jangjunhee4)
					+ "\n"
					+ getResources().getString(R.string.profile_jangjunhee3)
					+ "\n" +

					getResources().getString(R.string.profile_jangjunhee2)
					+ "\n"
					+ getResources().getString(R.string.profile_jangjunhee1));
			tv_sitename_sub.setText(getResources().getString(
					R.string.profile_jangjunhee_site));
		}
	}

	/**
	 * Each cast assumes the id names an ImageView or TextView in profile_detail; a wrong view type
	 * throws ClassCastException.
	 */
	private void initResource() {
		iv_pic = (ImageView) findViewById(R.id.profile_pic);
		tv_name = (TextView) findViewById(R.id.profile_name);
		tv_description = (TextView) findViewById(R.id.profile_description);
		tv_highlights = (TextView) findViewById(R.id.Carraer_highlights);
		tv_highlights_sub1 = (TextView) findViewById(R.id.highlights_sub1);
		tv_highlights_sub2 = (TextView) findViewById(R.id.highlights_sub2);
		tv_sitename = (TextView) findViewById(R.id.site_name);
		tv_sitename_sub = (TextView) findViewById(R.id.site_name_sub);

	}

	/**
	 * Only the back image gets this listener in onCreate; it finishes the screen without the
	 * preference write done in onBackPressed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;

		default:
			break;
		}

	}

}
