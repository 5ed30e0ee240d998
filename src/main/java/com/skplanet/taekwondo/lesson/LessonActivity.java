/*
 * Shows a paged list of lesson groups and leads from a tapped group to its lessons. onCreate
 * builds two screens inside a MyHorizontalScrollView, the quick menu and the list, wires the menu
 * buttons to onClick and starts loadList(0). loadList runs ParseJSON on a worker thread and posts
 * the parsed groups back to the UI thread, where they join item and the adapter redraws; getView
 * asks for the next page when the last row is drawn. isLoading is set when a load begins and
 * cleared when its rows are added, and while it is set neither a second load nor Back runs.
 */
package com.skplanet.taekwondo.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.term.MyHorizontalScrollView;
import com.skplanet.taekwondo.term.TermActivity;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.FacebookLoginActivity;
import com.skplanet.taekwondo.util.ImageLoader2;
import com.skplanet.taekwondo.util.ProView;
import com.skplanet.taekwondo.util.SearchActivity;
import com.skplanet.taekwondo.vod.VodActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists lesson groups fetched from LessonCategory.do page by page, inside the same horizontal
 * scroll view with a slide-out quick menu as TermActivity.
 */
public class LessonActivity extends Activity implements View.OnClickListener {

	/**
	 * Rows of the list, shared with the adapter, which draws from it directly. It is changed only
	 * in the Runnable that loadList posts to the UI thread.
	 */
	ArrayList<LessonSubEntry> item;
	ArrayAdapter<LessonSubEntry> TermAdapter;
	MyHorizontalScrollView scrollView;
	/**
	 * The quick menu layout, child 0 of scrollView.
	 */
	View quick;
	/**
	 * The list layout, child 1, holding the title bar, the search button and the ListView.
	 */
	View lesson;

	Context mContext;
	Handler mHandler;
	GoogleAnalyticsTracker tracker;
	ProView mProView;

	/**
	 * Total number of groups; replaced by the server's "count", read by the adapter to decide
	 * whether another page exists.
	 */
	public int maxCount = 10;
	/**
	 * True from the moment loadList is called until its rows have been added; read and written
	 * only on the UI thread.
	 */
	private boolean isLoading = false;

	/**
	 * Ids inside the quick menu that onCreate binds to onClick. shadow has no case in onClick, so
	 * a click on it does nothing.
	 */
	private int[] resId = { R.id.btn_home, R.id.btn_lesson, R.id.btn_community,
			R.id.btn_term, R.id.btn_vod, R.id.btn_setting, R.id.btn_wtf,
			R.id.shadow };

	/**
	 * Each time this screen comes to the front it is stored in the shared static
	 * CommonConstants.mContext.
	 */
	protected void onResume() {
		super.onResume();
		CommonConstants.mContext = this;
	}

	/**
	 * Back is ignored while a page is loading; otherwise it stores false under "3G_POPUP" and
	 * opens MainActivity.
	 */
	@Override
	public void onBackPressed() {
		if (!isLoading) {
			super.onBackPressed();
			// super.onBackPressed only marks the activity as finishing, so this write and the
			// start of MainActivity still run.
			SharedPreferences.Editor editor = getSharedPreferences("3g", MODE_PRIVATE).edit();
			editor.putBoolean("3G_POPUP", false);
			editor.commit();

			startActivity(new Intent(this, MainActivity.class));
			overridePendingTransition(R.anim.leftin, R.anim.leftout);
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Ends the tracker session begun in onCreate.
		tracker.stopSession();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// One analytics session per visit: an event, a custom variable and a page view are
		// recorded, then sent at once by dispatch.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", this);
		tracker.trackEvent("Clicks", "Button", "clicked", 77);
		tracker.setCustomVar(1, "Navigation Type", "Button click", 2);
		tracker.trackPageView("/Android-Lesson");
		tracker.dispatch();

		LayoutInflater inflater = LayoutInflater.from(this);
		// The scroll view is the whole content; the menu and the list are put into it by initViews
		// below.
		scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_with_list_menu, null);
		setContentView(scrollView);
		mHandler = new Handler();
		mContext = this;

		quick = inflater.inflate(R.layout.lesson_menu, null);
		lesson = inflater.inflate(R.layout.lesson_app, null);
		// The title bar of the list layout, which holds the button that slides the menu out.
		ViewGroup tabBar = (ViewGroup) lesson.findViewById(R.id.community);

		ImageView startAni = (ImageView) tabBar.findViewById(R.id.btn_quick_menu);
		startAni.setOnClickListener(new ClickListenerForScrolling(scrollView, quick));
		lesson.findViewById(R.id.btn_search).setOnClickListener(this);

		for (int j = 0; j < resId.length; j++) {
			quick.findViewById(resId[j]).setOnClickListener(this);
		}

		// Index 0 is the menu, index 1 the list screen shown first.
		View[] children = new View[] { quick, lesson };
		// SizeCallbackForMenu sizes the children and needs startAni to measure the slide button.
		scrollView.initViews(children, 1, new SizeCallbackForMenu(startAni), mContext);

		((TextView) lesson.findViewById(R.id.lesson_title)).setText(R.string.lesson_group_title);
		((TextView) lesson.findViewById(R.id.lesson_sub_title)).setText(R.string.lesson_group_sub_title);

		item = new ArrayList<LessonSubEntry>();
		// Needs item and lesson, both set above.
		linkArrayAdapter();
		mProView = new ProView(this);
		// The spinner shown here is hidden by the first page's Runnable in loadList.
		mProView.show();
		loadList(0).start();
	}

	/**
	 * Returns an unstarted thread; isLoading is set at once so getView does not ask for the same
	 * page twice.
	 */
	Thread loadList(final int offset) {
		isLoading = true;
		return new Thread() {
			public void run() {
				final ArrayList<LessonSubEntry> _Datalist = ParseJSON(offset);
				mHandler.post(new Runnable() {
					public void run() {
						// Runs on the UI thread, so item never changes while the adapter reads it.
						// An empty page, as after a failure, adds nothing but still clears
						// isLoading.
						item.addAll(_Datalist);
						mProView.diss();
						isLoading = false;
						TermAdapter.notifyDataSetChanged();
					}
				});
			}
		};
	}

	private void linkArrayAdapter() {
		// The adapter is built on the same list object as item, so rows added later by loadList
		// appear after notifyDataSetChanged.
		TermAdapter = new LessonArrayAdapter(this, R.layout.vod_list_layout, item);
		ListView listView = (ListView) lesson.findViewById(R.id.list);
		listView.setBackgroundColor(Color.WHITE);
		// A cache colour hint that matches the background keeps the list white while it scrolls.
		listView.setCacheColorHint(Color.WHITE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Lessons of a group are for logged-in users only, as in SearchActivity.
				if (CommonMethod.isloadFacebookSessionValid(mContext)) {
					Intent i = new Intent(LessonActivity.this, LessonSubActivity.class);
					// groupid and title go to LessonSubActivity, which sends groupid to
					// LessonList.do and shows title under its heading.
					i.putExtra("groupid", item.get(position).getGroupId());
					i.putExtra("title", item.get(position).getTitle());
					startActivity(i);
				} else {
					startActivity(new Intent(LessonActivity.this, FacebookLoginActivity.class));
				}
			}
		});
		listView.setAdapter(TermAdapter);
	}

	/**
	 * Blocking network call; on any failure it logs and returns the groups parsed so far.
	 */
	public ArrayList<LessonSubEntry> ParseJSON(int offset) {
		ArrayList<LessonSubEntry> mListData = new ArrayList<LessonSubEntry>();
		try {
			HttpPost post = new HttpPost(CommonConstants.DefaultUrl + "LessonCategory.do");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			// Pages hold 10 rows; offset is the page number that getView computes.
			params.add(new BasicNameValuePair("count", String.valueOf(10)));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse responsePost = new DefaultHttpClient().execute(post);
			String jString = EntityUtils.toString(responsePost.getEntity(), HTTP.UTF_8);
			Log.v("sb TEST", "sb  = " + jString);

			JSONObject jsonObject = new JSONObject(jString);
			JSONArray jArr = jsonObject.getJSONArray("list");
			// count is the total over all pages; getView stops asking once item holds that many.
			// It is written here, on the worker thread.
			maxCount = jsonObject.getInt("count");
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject o = jArr.getJSONObject(i);
				LessonSubEntry listdata = new LessonSubEntry();
				// getInt and getString throw on a missing key, which ends the loop; groups parsed
				// before it are still returned.
				listdata.setGroupId(o.getInt("groupid"));
				listdata.setTitle(o.getString("title"));
				listdata.setSubTitle(o.getString("subtitle"));
				// "-99" marks a group without a cover, and getView then keeps the placeholder
				// image.
				listdata.setCover(o.optString("cover", "-99"));
				mListData.add(listdata);
			}
		} catch (Exception e) {
			Log.e("execption", "LessonCategory", e);
		}
		return mListData;
	}

	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btn_home:
			// The same flag as Back, written before leaving for the main screen.
			SharedPreferences.Editor editor = getSharedPreferences("3g", MODE_PRIVATE).edit();
			editor.putBoolean("3G_POPUP", false);
			editor.commit();
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;

		case R.id.btn_term:
			startActivity(new Intent(this, TermActivity.class));
			finish();
			break;

		case R.id.btn_lesson:
			// Starts this screen anew, which loads the list again from page 0.
			startActivity(new Intent(this, LessonActivity.class));
			finish();
			break;

		case R.id.btn_vod:
			startActivity(new Intent(this, VodActivity.class));
			finish();
			break;

		case R.id.btn_community:
			startActivity(new Intent(this, CommunityActivity.class));
			finish();
			break;

		case R.id.btn_setting:
			startActivity(new Intent(this, SettingActivity.class));
			finish();
			break;

		case R.id.btn_wtf:
			// Opens the address with whatever app handles VIEW, then closes this screen.
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.wtf.org")));
			finish();
			break;

		case R.id.btn_search:
			i = new Intent(this, SearchActivity.class);
			// Search opens over this screen, which stays open because finish is not called here.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
	}

	/**
	 * Toggles the quick menu by scrolling, as in TermActivity.
	 */
	static class ClickListenerForScrolling implements View.OnClickListener {
		/**
		 * Starts false, since the list (child 1) is what is shown first.
		 */
		boolean menuOut = false;
		HorizontalScrollView scrollView;
		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			this.scrollView = scrollView;
			this.menu = menu;
		}

		public void onClick(View v) {
			menu.setVisibility(View.VISIBLE);
			// The menu is child 0, at the left, so scrolling to 0 shows it and scrolling to its
			// width hides it. The first click scrolls to 0 and sets menuOut to true; the second
			// scrolls to the menu's width and sets it back to false.
			scrollView.smoothScrollTo(menuOut ? menu.getMeasuredWidth() : 0, 0);
			menuOut = !menuOut;
		}
	}

	/**
	 * The menu is narrowed so the slide button stays visible beside it.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		View btnSlide;
		int btnWidth;

		public SizeCallbackForMenu(View btnSlide) {
			this.btnSlide = btnSlide;
		}

		public void onGlobalLayout() {
			// Until this runs btnWidth is 0, and getViewSize would give the menu the full width.
			btnWidth = btnSlide.getMeasuredWidth() + 50;
		}

		public void getViewSize(int idx, int w, int h, int[] dims) {
			// Only child 0 is narrowed. For example, w 480 and a 60-pixel button give btnWidth 110
			// and a menu 370 wide.
			dims[0] = idx == 0 ? w - btnWidth : w;
			dims[1] = h;
		}
	}

	private class LessonArrayAdapter extends ArrayAdapter<LessonSubEntry> {
		private int rsrc;

		public LessonArrayAdapter(Context ctx, int rsrcId, ArrayList<LessonSubEntry> data) {
			super(ctx, rsrcId, data);
			rsrc = rsrcId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// A recycled row is reused as it is, so every field below is set again and no data
				// of its last group stays.
				v = LayoutInflater.from(mContext).inflate(rsrc, null);
			}
			LessonSubEntry e = item.get(position);
			((TextView) v.findViewById(R.id.tv_maintext)).setText(e.getTitle());
			((TextView) v.findViewById(R.id.tv_subtext)).setText(e.getSubTitle());
			ImageView iv = (ImageView) v.findViewById(R.id.iv_speaker);
			// Placeholder first, so a recycled row never keeps the previous group's cover while
			// the new one loads.
			iv.setImageResource(R.drawable.ls_img_sub_kkang);
			if (!e.getCover().equals("-99")) {
				// "ko" data loads from DefaultDataURL, any other language from
				// DefaultDataGlobalURL.
				new ImageLoader2(mContext).DisplayImage((CommonMethod.loadLanguageForData(mContext).equals("ko")
						? CommonConstants.DefaultDataURL : CommonConstants.DefaultDataGlobalURL) + e.getCover(),
						LessonActivity.this, iv);
			}

			// Load the next page once the last row is shown
			if (item.size() == position + 1 && maxCount > item.size() && !isLoading) {
				// With a count of 23, drawing row 9 of 10 loads page 1 and row 19 of 20 loads page
				// 2. At 23 rows maxCount > item.size() is false, so loading stops.
				loadList((position + 1) / 10).start();
			}
			return v;
		}
	}
}
