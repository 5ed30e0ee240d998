/*
 * Provides a full-screen loading overlay that the constructor adds to the activity's content and
 * hides until show() is called. The overlay centres a 92x92 image with a text label under it. Each
 * show() starts a background thread that posts a frame change to the main-thread Handler every 130
 * ms, cycling through nine drawables. The loop ends when diss() clears isShow or when a newer
 * show() replaces showThread. Positions come from init(), which runs once after the first layout
 * pass and again whenever the view has grown wider than check_x. The context must be an Activity,
 * because the constructor casts it.
 */
package com.skplanet.taekwondo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.taekwondo.R;

public class ProView extends RelativeLayout {

	Context mContext;
	
	/**
	 * Bound to the thread that builds the view; the posted frame updates run there, so the view
	 * must be built on the UI thread.
	 */
	Handler mHandler = new Handler();
	
	
	ImageView loadingImg;
	TextView loadingText;

	
	boolean isShow;
	
	// the frame thread of the last show(); an older one ends after its current sleep
	volatile Thread showThread;
	
	int[] imgRes = { R.drawable.ge_loading1, R.drawable.ge_loading2,
			R.drawable.ge_loading3, R.drawable.ge_loading4,
			R.drawable.ge_loading5, R.drawable.ge_loading6,
			R.drawable.ge_loading7, R.drawable.ge_loading8,
			R.drawable.ge_loading9,  };
	
	/**
	 * Index of the next frame in imgRes; only show() and the posted frame runnables change it.
	 */
	int imgCount = 0;
	
	private String strColor = "#b4b4b4";
	
	/**
	 * Holds the width that the last init() used; a frame runnable runs init() again once the view
	 * is wider than this.
	 */
	int check_x;

	public ProView(Context context) {
		super(context);
		this.mContext = context;

		// Starts hidden, so adding it to the content view shows nothing until show().
		this.setVisibility(View.GONE);
		((Activity) mContext).addContentView(this, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		check_x = 0;
		loadingImg = new ImageView(context);
		loadingText = new TextView(context);

		
		// The view has not been laid out yet, so getWidth() is 0 here; init() sets the real size
		// through layout params.
		loadingText.setWidth(getWidth());
		loadingText.setGravity(RelativeLayout.CENTER_HORIZONTAL);
		loadingText.setText(R.string.now_proview_language);
		loadingText.setTypeface(Typeface.SANS_SERIF);
		loadingText.setTextSize(16f);
		loadingText.setTextColor(Color.parseColor(strColor));
		loadingText.setGravity(Gravity.CENTER_HORIZONTAL);
		
		

		this.addView(loadingImg);
		this.addView(loadingText);

		// 레이아웃 크기가 정해진 뒤에 위치 계산
		this.post(new Runnable() {

			@Override
			public void run() {
				init();
			}
		});

	}

	private void init() {

		Log.v("pyu", "getWidth() = " + getWidth() + "   getHeight() = "
				+ getHeight());

		check_x = getWidth();
		int size_w = 92;
		int size_h = 92;
		int x = getWidth();
		int y = getHeight();
		
		RelativeLayout.LayoutParams mImgParams = new RelativeLayout.LayoutParams(
				size_w, size_h);

		RelativeLayout.LayoutParams mTextParams = new RelativeLayout.LayoutParams(
				184, 100);

		// Example for a 1080x1920 view: the image gets left margin (1080-92)/2=494 and top margin
		// (1920-92)/2=914. The text gets left margin (1080-184)/2=448 and top margin 914+92=1006,
		// which puts it right under the image.
		mImgParams.setMargins((x - size_w) / 2, (y - size_h) / 2, 0, 0);
		mTextParams.setMargins((x - 184) / 2, (y - size_h) / 2 + size_h, 0, 0);

		loadingImg.setLayoutParams(mImgParams);
		loadingText.setLayoutParams(mTextParams);

	}
	
	public void show() {
		
		isShow = true;
		// Each call starts a new thread that loops while isShow is true and it is the latest
		// one; diss() clears the flag, so the loop ends after its current sleep.
		imgCount = 0;
		// showThread is assigned before start(), so the new thread's loop test already sees itself
		// as the latest and any earlier thread drops out at its next check.
		showThread = proThread();
		showThread.start();

		
	
		setVisibility(View.VISIBLE);
	}
	
	public void diss() {
		
		isShow = false;
		// Frame runnables that are already posted may still run and change the image after the
		// overlay is hidden.
		setVisibility(View.GONE);
	}
	
	
	Thread proThread() {
		
		
		return new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				while (isShow && showThread == Thread.currentThread()) {
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							if(check_x<getWidth()) {
								init();
							}
							
							// Wraps after the ninth frame, so the frames run 0 to 8 and then
							// repeat.
							if(imgRes.length<=imgCount) {
								
								
								imgCount = 0;
							}
							
							loadingImg.setBackgroundResource(imgRes[imgCount]);
							imgCount++;
							
							
						}
					});
					
					try {
						
						// 130 ms per frame, so a full nine-frame cycle takes about 1.17 s.
						Thread.sleep(130);
						
					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop keeps going until its condition
						// fails.
						e.printStackTrace();
					}
					
				}
				
			}
		});
		
	}

}
