/*
 * Collects the text of a new board post and uploads it. onClick checks the text on the UI thread,
 * shows the ProView spinner and hands the text to writePost on a new thread. The result is posted
 * back through mHandler, which hides the spinner and, only on success, reopens the board and
 * closes this screen. On failure the screen stays open with the typed text still in the box, so OK
 * can be pressed again.
 */
package com.skplanet.taekwondo.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.ProView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Writes a new community post. OK sends the text to BoardInsert.do on a worker thread and, on
 * success, brings CommunityActivity back with its list loaded again (the new post first).
 */
public class CommunityPostActivity extends Activity implements OnClickListener {

	EditText et_editText1;
	Context mContext;
	Handler mHandler;
	ProView mProView;

	@Override
	protected void onResume() {
		super.onResume();
		CommonConstants.mContext = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_community_post);
		mContext = this;
		// Created on the UI thread in onCreate, so Runnables posted to it from the upload thread
		// run on the UI thread, where toasts and views may be used.
		mHandler = new Handler();
		mProView = new ProView(mContext);
		((TextView) findViewById(R.id.title_post)).setText(R.string.community_write_title);
		et_editText1 = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// Read on the UI thread before the worker starts. It is sent exactly as typed; only
			// the emptiness check below strips the white space.
			final String contents = et_editText1.getText().toString();
			// Text made only of spaces and line breaks (white space) is not sent.
			if (contents.replaceAll("\\s", "").equals("")) {
				Toast.makeText(mContext, "No Message", Toast.LENGTH_SHORT).show();
				break;
			}
			// The spinner stays up until the posted Runnable dismisses it, whatever the result.
			mProView.show();
			new Thread(new Runnable() {
				public void run() {
					final boolean ok = writePost(contents);
					mHandler.post(new Runnable() {
						public void run() {
							mProView.diss();
							// A false result (network error, unreadable JSON or a result other
							// than "0") shows no message and leaves the screen open.
							if (ok) {
								Toast.makeText(mContext, R.string.community_uploading_post_end, Toast.LENGTH_SHORT).show();
								// CLEAR_TOP closes the board below and starts it anew, so it
								// loads page 0 again.
								Intent intent = new Intent(mContext, CommunityActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						}
					});
				}
			}).start();
			break;
		}
	}

	/**
	 * Blocking POST of the post; true when the server answers result "0".
	 */
	boolean writePost(String contents) {
		try {
			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			// A new client for every post. execute blocks, which is why onClick calls this off the
			// UI thread.
			HttpPost post = new HttpPost(CommonConstants.DefaultUrl + "BoardInsert.do");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));
			// CommunityAdapter compares a post's nick with this username to offer deletion.
			params.add(new BasicNameValuePair("nick", CommonMethod.getFacebookInfoFromPref(mContext, "username")));
			params.add(new BasicNameValuePair("contents", contents));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(mContext)));
			// Form-encoded as UTF-8 so text outside ASCII is sent as UTF-8 bytes.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse responsePOST = client.execute(post);
			BufferedReader br = new BufferedReader(new InputStreamReader(responsePOST.getEntity().getContent(), "UTF-8"));
			String line;
			// Lines are joined without separators; the whole body is parsed as one JSON object
			// below.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			Log.v("BoardInsert", "sb = " + sb.toString());
			// getString throws when "result" is missing, which lands in the catch and gives false.
			return new JSONObject(sb.toString()).getString("result").equals("0");
		} catch (Exception e) {
			Log.e("execption", "BoardInsert failed", e);
		}
		return false;
	}
}
