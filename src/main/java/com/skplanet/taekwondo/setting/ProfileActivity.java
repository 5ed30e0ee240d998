/*
 * Lists six profile buttons. A click builds an intent for ProfileDetailActivity with a per-button
 * name under "a" and a fixed set of other extras, then starts it; the back image closes this
 * screen.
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

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;

public class ProfileActivity extends Activity implements OnClickListener {
	/**
	 * onCreate wires each of these ids to onClick, and the switch in onClick covers the same six
	 * ids.
	 */
	private int[] btnResId = {R.id.btn_1,R.id.btn_2,R.id.btn_3,R.id.btn_4,R.id.btn_5,R.id.btn_6};
	Intent i;
	@Override
	public void onBackPressed() {
		// Runs the default back handling first, then saves true under 3G_POPUP in the private "3g"
		// preferences.
		super.onBackPressed();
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
		setContentView(R.layout.profile);
		ImageView backbtn = (ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		
		for(int i =0;i<btnResId.length;i++) {
			findViewById(btnResId[i]).setOnClickListener(this);
		}
	}
	/**
	 * Writes into the field i, so onClick must create the intent before calling it. The extras
	 * from b through g are the same for every button.
	 */
	private void setDataForDatail() {
		
		// put data
					
		i.putExtra("b","Taekwondo player");
		i.putExtra("d1","2010");
		i.putExtra("d2","2010");
		i.putExtra("d3","2011");
		i.putExtra("d4","2012");
		i.putExtra("e1","Sr. NationalTeam Trials(welter)-1st");						// e1	: 경력1
		i.putExtra("e2","Athens Olympic Games - GOLD");						// e2	: 경력2
		i.putExtra("e3","Beijing Olympic Games - BRONZE");						// e3	: 경력3
		i.putExtra("e4","Olympic Team Trials - GOLD");						// e4	: 경력4
		i.putExtra("g","twitter.com/example_athlete");

	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbtn) {
			finish();
		} else {
			
			// A new intent on each click keeps extras from an earlier click out of this one.
			i = new Intent(this,ProfileDetailActivity.class);
			
			switch(v.getId()){
				case R.id.btn_1:
					i.putExtra("a","Luis");

					setDataForDatail();		
					break;
				case R.id.btn_2:
					i.putExtra("a","Park Minho");

					setDataForDatail();
					break;
				case R.id.btn_3:
					i.putExtra("a","Choi Yuna");

					setDataForDatail();
					break;
				case R.id.btn_4:
					i.putExtra("a","Dana");
					setDataForDatail();
					break;
				case R.id.btn_5:
					i.putExtra("a","Tobias");
					setDataForDatail();
					break;
				case R.id.btn_6:
					i.putExtra("a","Han Seojin");
					setDataForDatail();
					break;
			}

			// Reached for any non-back click. Every view wired in onCreate is either the back
			// image or one of the six button ids, so each of these clicks has both "a" and the
			// shared extras set.
			startActivity(i);
			
		}
	}
	
}
