/*
 * Starts an external video player for one fixed clip as soon as it is created, with the
 * vod_content layout beneath it, and on back stores true under 3G_POPUP in the "3g" preferences.
 */
package com.skplanet.taekwondo.vod;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;

public class VodContentActivity extends Activity {

	/**
	 * The path is fixed, so each launch plays the same file no matter how the activity was
	 * started.
	 */
	private String MOVIE_URL = CommonConstants.DefaultDataURL + "VOD/test_1.mp4";
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		CommonConstants cc = new CommonConstants();
		cc.is3GPopupOK = true;
		
		SharedPreferences prefs = this.getSharedPreferences("3g", MODE_PRIVATE);	

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("3G_POPUP", cc.is3GPopupOK);	

		editor.commit();
	}
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_content);
        
		Intent it = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(MOVIE_URL);
		it.setDataAndType(uri, "video/*");
		startActivity(it);
		Log.v("uri", "uri = " + uri);
        
    }

}
