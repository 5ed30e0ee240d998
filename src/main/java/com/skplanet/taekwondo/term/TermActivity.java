/*
 * Shows a list of term categories inside a sliding two-pane layout, with a quick menu on the left
 * and the list on the right. onCreate starts an analytics session, builds the panes, wires the
 * menu buttons, shows a progress view and starts loadList(0). ParseJSON, run off the main thread,
 * POSTs offset, count and lang to the category endpoint, turns the JSON "list" into TermEntry rows
 * and updates maxCount from "count"; the rows and isLoading are applied back through mHandler.
 * TermArrayAdapter asks for the next page when the last row is drawn. Tapping a row opens
 * TermSubActivity, and the menu buttons and back key replace this screen.
 */
package com.skplanet.taekwondo.term;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.skplanet.taekwondo.MainActivity;
import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.community.CommunityActivity;
import com.skplanet.taekwondo.lesson.LessonActivity;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.ProView;
import com.skplanet.taekwondo.util.SearchActivity;
import com.skplanet.taekwondo.vod.VodActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermActivity extends Activity implements View.OnClickListener,
		Animation.AnimationListener {

	/**
	 * Backing list shared with TermAdapter; loaded rows are appended only inside runnables posted
	 * to mHandler, each batch followed by notifyDataSetChanged.
	 */
	ArrayList<TermEntry> item;
	ArrayAdapter<TermEntry> TermAdapter;
	MyHorizontalScrollView scrollView;
	View quick;
	View term;

	ImageView btn_search;
	ImageView startAni;

	Context mContext;
	Handler mHandler;
	ProgressDialog settingDialog;
	GoogleAnalyticsTracker tracker;

	/**
	 * Activity-level menu state flipped by onAnimationEnd, separate from the menuOut kept by
	 * ClickListenerForScrolling.
	 */
	boolean menuOut = false;
	AnimParams animParams = new AnimParams();
	Handler handler = new Handler();
	/**
	 * Starts at 10 so the first request asks for 10 rows; each successful parse overwrites it with
	 * the server's "count", and getView compares it to the row total to decide whether more pages
	 * exist.
	 */
	public int maxCount = 10;
	ProView mProView;
	private static int STATUS_QUICK = 1;
	private static int STATUS_SEARCH = 2;

	private int[] resId = { R.id.btn_home, R.id.btn_lesson, R.id.btn_community,
			R.id.btn_term, R.id.btn_vod, R.id.btn_setting, R.id.btn_wtf,
			R.id.shadow };

	private int STATUS_STEP = 0;
	/**
	 * True while a page is in flight; it blocks the back key and stops getView from starting a
	 * second load.
	 */
	private boolean isLoading = false;

	/**
	 * Points the static CommonConstants.mContext at this activity each time it comes to the front.
	 */
	protected void onResume() {
		super.onResume();
		CommonConstants.mContext = this;

	}

	@Override
	public void onBackPressed() {
		// The back key does nothing while a page loads; otherwise it stores false under
		// "3G_POPUP", reopens MainActivity with the left slide transition and finishes.
		if (!isLoading) {

			super.onBackPressed();
			CommonConstants cc = new CommonConstants();
			cc.is3GPopupOK = false;
			SharedPreferences prefs = getSharedPreferences("3g", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("3G_POPUP", cc.is3GPopupOK);
			editor.commit();

			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			// overridePendingTransition has to follow startActivity to apply to that transition.
			overridePendingTransition(R.anim.leftin, R.anim.leftout);
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Ends the session opened in onCreate; the tracker is a shared instance from getInstance.
		tracker.stopSession();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tracker = GoogleAnalyticsTracker.getInstance();

		// Start the tracker in manual dispatch mode...
		tracker.startNewSession("UA-00000000-0", this);

		// Sends one click event with value 77, a custom variable in slot 1 and a page view for
		// this screen, then requests dispatch.
		tracker.trackEvent("Clicks", // Category
				"Button", // Action
				"clicked", // Label
				77); // Value

		// Set a custom variable for the navigation type
		tracker.setCustomVar(1, "Navigation Type", "Button click", 2);

		// Track a page view for the app root...
		tracker.trackPageView("/Android-Term");

		// Force dispatch (may not be immediate)...
		tracker.dispatch();

		LayoutInflater inflater = LayoutInflater.from(this);

		// The layout's root must be a MyHorizontalScrollView, or this cast throws.
		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.horz_scroll_with_list_menu, null);
		setContentView(scrollView);
		mHandler = new Handler();
		mContext = this;

		// Both panes are inflated without a parent and later handed to initViews as its children.
		quick = inflater.inflate(R.layout.term_menu, null);
		term = inflater.inflate(R.layout.term_app, null);
		ViewGroup tabBar = (ViewGroup) term.findViewById(R.id.community);

		Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface face = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		txt.setTextSize(38);
		txt.setTypeface(face);

		startAni = (ImageView) tabBar.findViewById(R.id.btn_quick_menu);

		btn_search = (ImageView) term.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		startAni.setOnClickListener(new ClickListenerForScrolling(scrollView,
				quick));

		// Every id in resId, shadow included, must exist in the menu layout or findViewById
		// returns null here; shadow falls to the default case in onClick, so tapping it does
		// nothing.
		for (int j = 0; j < resId.length; j++) {
			quick.findViewById(resId[j]).setOnClickListener(this);
		}

		View[] children = new View[] { quick, term };
		// Index 1 selects the list pane to be in view at start, with the menu pane at index 0.
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMenu(startAni), mContext);

		item = new ArrayList<TermEntry>();

		// The adapter must exist before loadList's posted runnable calls notifyDataSetChanged on
		// it.
		linkArrayAdapter();
		initResourceByLanguage();
		mProView = new ProView(this);
		// The progress view is dismissed by loadList's second posted runnable, including when
		// ParseJSON returns no rows.
		mProView.show();
		loadList(0).start();

	}

	private void initResourceByLanguage() {
		TextView title = (TextView) findViewById(R.id.term_title);
		title.setText(R.string.term_group_title);

		TextView subTitle = (TextView) findViewById(R.id.title_term_subtitle);
		subTitle.setText(R.string.term_group_sub_title);

	}

	/**
	 * Returns an unstarted thread; the caller must call start(). Parsing runs off the main thread.
	 * isLoading, the rows and the adapter refresh are posted through mHandler so they run on the
	 * main thread.
	 */
	Thread loadList(final int offset) {
		return new Thread() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						// getView also sets this flag directly before starting a thread, so this
						// post only repeats it on that path.
						isLoading = true;
					}
				});
				final ArrayList<TermEntry> _Datalist = ParseJSON(offset);

				mHandler.post(new Runnable() {
					public void run() {
						// Rows are appended after those already held, in server order; an empty
						// batch from a failed request still clears isLoading and the progress
						// view.
						for (int i = 0; i < _Datalist.size(); i++) {
							item.add(_Datalist.get(i));
						}
						mProView.diss();
						isLoading = false;
						TermAdapter.notifyDataSetChanged();
					}
				});

			}
		};
	}

	private void linkArrayAdapter() {

		TermAdapter = new TermArrayAdapter(this, R.layout.list_layout, 6, item);

		ListView listView = (ListView) findViewById(R.id.list);

		listView.setBackgroundColor(Color.WHITE);

		listView.setCacheColorHint(Color.WHITE); // Set the hint to the same as
												// the background to avoid
												// black flashes during scroll

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The red line is shown at once and hidden 50 ms later when the subpage starts,
				// giving a short tap highlight.
				final ImageView redView = (ImageView) view
						.findViewById(R.id.iv_redline);
				TextView tv_title = (TextView) view
						.findViewById(R.id.tv_maintext);
				String str_title = tv_title.getText().toString();
				redView.setVisibility(View.VISIBLE);

				final Intent goSub = new Intent(TermActivity.this,
						TermSubActivity.class);
				// Extras come from the backing entry at this position rather than from the row's
				// views.
				goSub.putExtra("index", item.get(position).getGroupId());
				goSub.putExtra("title", item.get(position).getTitle());
				goSub.putExtra("position", position);
				goSub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				handler.postDelayed(new Runnable() {
					public void run() {
						redView.setVisibility(View.INVISIBLE);
						startActivity(goSub);
					}
				}, 50);
			}
		});

		listView.setAdapter(TermAdapter);

	}

	/**
	 * Blocking network call, so it runs on loadList's worker thread. On any exception the rows
	 * parsed so far are returned, possibly none, and maxCount keeps its old value if the failure
	 * comes before "count" is read.
	 */
	public ArrayList<TermEntry> ParseJSON(int offset) {
		ArrayList<TermEntry> mListData = new ArrayList<TermEntry>();
		try {
			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl + "DictionaryCategory.do";

			HttpPost post = new HttpPost(postURL);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			// offset is a page number, as the server reads it (rows offset * count on). offset + 10 -
			// offset is always 10; the shorter maxCount - offset can come only on page 0, where the
			// page and the first row are the same, e.g. maxCount 5 gives 5.
			params.add(new BasicNameValuePair("count", String
					.valueOf(
							maxCount < offset + 10 ? maxCount - offset
									: offset + 10 - offset)));
			params.add(new BasicNameValuePair("lang",
					CommonMethod.loadLanguageForData(getApplicationContext())));

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			post.setEntity(ent);

			HttpResponse responsePost = client.execute(post);
			HttpEntity resEntity = responsePost.getEntity();
			InputStream content = resEntity.getContent();
			BufferedReader br;

			br = new BufferedReader(new InputStreamReader(content));
			// Reads up to 1,048,576 chars at a time until read returns -1.
			int bufferSize = 1024 * 1024;
			char rBuf[] = new char[bufferSize];
			int resultSize;
			while (true) {
				resultSize = br.read(rBuf);
				if (resultSize != -1) {
					// A full read appends the whole buffer; a partial read copies only resultSize
					// chars, so chars left from an earlier longer read are not appended. For
					// example, a 300-char body gives one read of 300, then -1, and 300 chars are
					// appended.
					if (resultSize == bufferSize) {
						sb.append(rBuf);
					} else {
						for (int i = 0; i < resultSize; i++) {
							sb.append(rBuf[i]);
						}
					}
				} else {
					break;
				}
			}
			br.close();
			client.getConnectionManager().shutdown();
			Log.v("sb TEST", "sb  = " + sb.toString());

			String jString = sb.toString();
			// The body must be an object with "list", read as text and reparsed as an array, and
			// an integer "count"; each element needs an integer "groupid" and strings "download"
			// and "title", and a missing key throws JSONException.
			JSONObject jsonObject = new JSONObject(jString);
			JSONArray jArr = new JSONArray(jsonObject.getString("list"));
			maxCount = jsonObject.getInt("count");
			String[] title = new String[jArr.length()];
			String[] url = new String[jArr.length()];
			int[] groupId = new int[jArr.length()];
			Log.v("add3", "step1");
			for (int i = 0; i < jArr.length(); i++) {
				TermEntry listdata = new TermEntry();

				groupId[i] = jArr.getJSONObject(i).getInt("groupid");
				url[i] = jArr.getJSONObject(i).getString("download");
				title[i] = jArr.getJSONObject(i).getString("title");

				listdata.setGroupId(groupId[i]);
				listdata.setUrl(url[i]);
				listdata.setTitle(title[i]);
				mListData.add(listdata);
			}

		} catch (JSONException je) {
			Log.e("jsonErr", "json error", je);
		} catch (Exception e) {
			Log.e("execption", "no exist file", e);

		}

		return mListData;
	}

	public static void setLayoutAnim_slidedownfromtop(ViewGroup panel) {

		// Fades from 0 to 1 while sliding in from one own-width to the left; the shared
		// interpolator flag is true and both parts last 300 ms.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		panel.startAnimation(set);

	}

	/**
	 * Every navigation case starts its target and finishes this screen, except search, which keeps
	 * it and uses CLEAR_TOP. Only home writes false under "3G_POPUP", and btn_term restarts this
	 * screen so the list reloads from page 0.
	 */
	public void onClick(View v) {
		switch (v.getId()) {// lesson, community, term, vod, setting, wtf;

		case R.id.btn_home:
			CommonConstants cc = new CommonConstants();
			cc.is3GPopupOK = false;
			SharedPreferences prefs = getSharedPreferences("3g", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("3G_POPUP", cc.is3GPopupOK);
			editor.commit();

			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.btn_term:

			i = new Intent(this, TermActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.btn_lesson:

			i = new Intent(this, LessonActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.btn_vod:

			i = new Intent(this, VodActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.btn_community:

			i = new Intent(this, CommunityActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.btn_setting:
			Intent goSetting = new Intent(this, SettingActivity.class);
			startActivity(goSetting);
			finish();
			break;

		case R.id.btn_wtf:

			Uri uri = Uri.parse("http://www.wtf.org");
			// Opens an external web page through the generic VIEW action, then finishes this
			// screen.
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			startActivity(intent);
			finish();
			break;

		case R.id.btn_search:
			i = new Intent(this, SearchActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the quick menu by scrolling the outer view; its own menuOut starts false, so the
	 * first tap scrolls to x 0 to reveal the menu and the next scrolls to the menu's width to hide
	 * it.
	 */
	static class ClickListenerForScrolling implements View.OnClickListener,
			DialogInterface.OnClickListener {
		boolean menuOut = false;
		HorizontalScrollView scrollView;
		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView,
				View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		public void onClick(View v) {
			// Measured width is read on each click, so it reflects the latest layout pass.
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			menuOut = !menuOut;
		}

		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Sizes the panes for MyHorizontalScrollView so the menu pane leaves part of the list pane
	 * visible.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		View btnSlide;
		int btnWidth;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		public void onGlobalLayout() {
			// Slide button width plus 50 px of margin, recomputed on each global layout.
			btnWidth = btnSlide.getMeasuredWidth() + 50;

			System.out.println("btnWidth=" + btnWidth);
		}

		/**
		 * The menu pane, index 0, is narrowed by btnWidth and any other pane gets the full size.
		 * For example, w 480 with a 60 px button gives btnWidth 110 and a menu 370 wide.
		 */
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				dims[0] = w - btnWidth;
			}
		}
	}

	/**
	 * Plain holder for the left, top, right and bottom bounds that layoutQuick applies to the list
	 * pane.
	 */
	static class AnimParams {
		int left;
		int top;
		int right;
		int bottom;

		void init(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}

	/**
	 * Flips the activity-level menu state, hides the menu pane when it has closed, then lays the
	 * list pane out again at the bounds in animParams.
	 */
	public void onAnimationEnd(Animation animation) {
		menuOut = !menuOut;
		if (!menuOut)
			quick.setVisibility(View.INVISIBLE);
		layoutQuick(menuOut);
	}

	void layoutQuick(boolean open) {
		System.out.println("layout [" + animParams.left + "," + animParams.top
				+ "," + animParams.right + "," + animParams.bottom + "]");
		// Places the list pane at the stored bounds whatever the value of open.
		term.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Inner adapter, so it can reach the activity's getSystemService; it keeps its own reference
	 * to the shared row list and the row layout id.
	 */
	private class TermArrayAdapter extends ArrayAdapter<TermEntry> {
		private ArrayList<TermEntry> items;
		private int rsrc;
		private Context mContext;

		public TermArrayAdapter(Context ctx, int rsrcId, int txtId,
				ArrayList<TermEntry> data) {
			super(ctx, rsrcId, txtId, data);
			this.items = data;
			this.rsrc = rsrcId;
			this.mContext = ctx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycles convertView when the list offers one and inflates a new row only when it is
			// null.
			if (v == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(rsrc, null);
			}
			TermEntry e = items.get(position);
			// When the entry is null the row keeps whatever text a recycled view last had.
			if (null != e) {
				TextView tvSong = (TextView) v.findViewById(R.id.tv_maintext);
				tvSong.setText(e.getTitle());
			}

			Log.v("sd test", "getview position = " + position);

			// Load the next page once the last row is shown
			if (items.size() == position + 1) {
				// Fetches only while the server's count exceeds the rows held and no page is loading,
				// so a row drawn again before the page arrives fetches nothing. The argument is
				// (position + 1) / 10, so with 10 rows loaded it is 1. mContext must be a
				// TermActivity for these casts.
				if (((TermActivity) mContext).maxCount > items.size()
						&& !((TermActivity) mContext).isLoading) {
					((TermActivity) mContext).isLoading = true;
					((TermActivity) mContext).loadList((position + 1) / 10)
							.start();
				}

			}

			return v;

		}

	}

}
