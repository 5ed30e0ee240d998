/*
 * Shows a notice page from the server in a WebView, with a progress view over it until the page
 * finishes. onCreate posts two runnables in order. The first shows the progress view, and the
 * second loads Notice.do with the data language as the lang parameter and installs
 * HelloWebViewClient, whose onPageFinished posts the dismiss. Depending on callActivity, back
 * either goes to MainActivity or runs the default back handling and saves the 3G popup flag.
 */
package com.skplanet.taekwondo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.taekwondo.MainActivity;
import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.ProView;

public class HelpDetailActivity extends Activity implements OnClickListener{
	WebView mWebView;
	Handler mHandler;
	ProView mProview;
	Context mContext;

	/**
	 * Compared with "userintro" in onBackPressed; while it stays empty, back takes the default
	 * path.
	 */
	String callActivity = "";
	
	public String[]	group = {
			"What is the official service of Taekwondo?",
			"How the search capabilities of Taekwondo Dictionary?",
			"What is the official service of Taekwondo?",
			"How the search capabilities of Taekwondo Dictionary?" };
	
	public String[][] child = {
			{"Officially launched with the World Taekwon Federation is a service. Glossary of Taekwondo, motion training lessons from beginner to competitor Early Learning is a service that could be beneficial."},
			{"Officially launched with the World Taekwon Federation is a service. Glossary of Taekwondo, motion training lessons from beginner to competitor Early Learning is a service that could be beneficial."},
			{"Officially launched with the World Taekwon Federation is a service. Glossary of Taekwondo, motion training lessons from beginner to competitor Early Learning is a service that could be beneficial."},
			{"Officially launched with the World Taekwon Federation is a service. Glossary of Taekwondo, motion training lessons from beginner to competitor Early Learning is a service that could be beneficial."}};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_detail);
		mContext = this;
		mHandler = new Handler();
		mProview = new ProView(mContext);
		((TextView) findViewById(R.id.textView)).setText(R.string.about);
		ImageView backbtn = (ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		mWebView = (WebView)findViewById(R.id.webview);
		// JavaScript is turned on before any page loads, so scripts on the notice page and on
		// linked pages run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mHandler.post(new Runnable() {
			public void run() {
				mProview.show();
		}});
		// Posted after the show runnable, so the handler queue shows the progress view before
		// loading starts. The client is set in the same run, before the main thread can deliver
		// any page event.
		mHandler.post(new Runnable() {
			public void run() {
				mWebView.loadUrl(CommonConstants.DefaultUrl+"Notice.do?lang="+CommonMethod.loadLanguageForData(mContext));
				mWebView.setWebViewClient(new HelloWebViewClient());
				}
		});
	

	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbtn) {
			finish();
		} 
	}
	@Override
	public void onBackPressed() {
		// This path starts MainActivity and finishes this screen without touching the 3G
		// preference.
		if(callActivity.equals("userintro")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			super.onBackPressed();
			CommonConstants cc = new CommonConstants();
			cc.is3GPopupOK = true;
			SharedPreferences prefs = getSharedPreferences("3g",MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("3G_POPUP",cc.is3GPopupOK);
			editor.commit();
		}
	}
	
	private class HelloWebViewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		view.loadUrl(url);
    		return true;
    	}
    	
    	
    	/**
    	 * Dismisses the progress view for every finished page, including pages reached through
    	 * links; posting puts the dismiss on the main thread's queue.
    	 */
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		mHandler.post(new Runnable() {
    			public void run() {
       				mProview.diss();
    		}});
    	}
    }
    
}
