/*
 * Shows a screen with a quick-menu button and uses it as a two-step launcher. STATUS_STEP holds
 * the shared state: at 0, a click on the quick-menu button reveals a row of navigation buttons
 * over an animated background and moves the state to STATUS_QUICK. In that state, a click on a
 * revealed button starts the matching activity. The click handler is this activity itself,
 * registered on the quick-menu button at creation and on each revealed button when they appear.
 */
package com.skplanet.taekwondo.wtf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.skplanet.taekwondo.MainActivity;
import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.community.CommunityActivity;
import com.skplanet.taekwondo.lesson.LessonActivity;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.term.TermActivity;
import com.skplanet.taekwondo.vod.VodActivity;

public class WTFActivity extends Activity implements OnClickListener {
	
	
	/**
	 * Values for STATUS_STEP; 0, the starting value, means the menu is still hidden.
	 */
	private static int STATUS_QUICK = 1;
	private static int STATUS_SEARCH = 2;
	
	/**
	 * Views revealed and wired to this listener when the menu opens; shadow is included so it is
	 * shown too, though onClick starts no activity for it.
	 */
	private int[] resId = {R.id.btn_home, R.id.btn_lesson, R.id.btn_community, R.id.btn_term, R.id.btn_vod, R.id.btn_setting, R.id.btn_wtf, R.id.shadow };
	/**
	 * Nothing in this class sets this back to 0 once the menu is open.
	 */
	private int STATUS_STEP = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.term);
		
		Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface face = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        txt.setTextSize(38);
        txt.setTypeface(face);
        ImageView startAni = (ImageView) findViewById(R.id.btn_quick_menu);
		
		startAni.setOnClickListener(this);
	}

	/**
	 * Plays a fade and a slide together for one second, as one AnimationSet sharing an
	 * interpolator.
	 */
	public static void setLayoutAnim_slidedownfromtop(ViewGroup panel) {
		

	    AnimationSet set = new AnimationSet(true);
	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);
		set.addAnimation(animation);

	    // Moves the panel in the x axis from one panel width to its left (-1.0 of its own width)
	    // to its laid-out place; y does not change.
	    animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 
	        0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
	        0.0f
	    );
	    animation.setDuration(1000);
	    set.addAnimation(animation);	    

	    
	    panel.startAnimation(set);
	}
	
	@Override
	public void onClick(View v) {
		// At step 0, only the quick-menu button reacts; clicks from other views are ignored.
		if(STATUS_STEP == 0){
			switch(v.getId()){
				case R.id.btn_quick_menu:{
					
					RelativeLayout aniLayout = (RelativeLayout)findViewById(R.id.quick_background);
					 

					for(int i = 0; i < resId.length; i++){
						findViewById(resId[i]).setVisibility(View.VISIBLE);
						findViewById(resId[i]).setOnClickListener(this);
						// Raised above sibling views so the buttons are not hidden under the quick
						// background shown next.
						findViewById(resId[i]).bringToFront();
					}
					
					aniLayout.setVisibility(View.VISIBLE);
					
					setLayoutAnim_slidedownfromtop(aniLayout);
					
					// From here on, further quick-menu clicks fall through the switch below and do
					// nothing.
					STATUS_STEP = STATUS_QUICK;
					break;
				}
			}
		}else if(STATUS_STEP == STATUS_QUICK){
			switch(v.getId()){
				case R.id.btn_home:{
					Intent i = new Intent(this, MainActivity.class);
					startActivity(i);
					break;
				}
				case R.id.btn_term:{
					Intent i = new Intent(this, TermActivity.class);
					startActivity(i);
					break;
				}
				case R.id.btn_lesson:{
					Intent i = new Intent(this, LessonActivity.class);
					startActivity(i);
					break;
				}
				case R.id.btn_vod:{
					Intent i = new Intent(this, VodActivity.class);
					startActivity(i);
					break;
				}
				case R.id.btn_community:{
					Intent i = new Intent(this, CommunityActivity.class);
					startActivity(i);
					break;
				}
				case R.id.btn_setting:{
					Intent i = new Intent(this, SettingActivity.class);
					startActivity(i);
					break;
				}
				// Opens a new instance of this same screen, with its menu hidden again.
				case R.id.btn_wtf:{
					Intent i = new Intent(this, WTFActivity.class);
					startActivity(i);
					break;
				}
			}
		}
	}
	
	public void initResource(){
		
	}

}
