/*
 * Shows the community board as a list of posts fetched from the server, and hosts the sliding
 * quick menu that leads to the app's other screens. onCreate places the menu and the board side by
 * side in a horizontal scroll container. It then runs loadList, which parses the first page with
 * ParseJSON on a worker thread and passes it to setDataListView on the UI thread through mHandler.
 * Tapping a post stores its position in selectOffset, and onResume later re-fetches just that row
 * with ParseJsonOne. Delete and like requests go to their own endpoints, then reload the whole
 * list or a single row. Every UI change made from a worker thread is posted through mHandler.
 */
package com.skplanet.taekwondo.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.skplanet.taekwondo.MainActivity;
import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.lesson.LessonActivity;
import com.skplanet.taekwondo.setting.SettingActivity;
import com.skplanet.taekwondo.term.MyHorizontalScrollView;
import com.skplanet.taekwondo.term.TermActivity;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.FacebookLoginActivity;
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

/**
 * Listens for clicks on the menu, search and post buttons, and for animation events so
 * onAnimationEnd can finish the board's slide.
 */
public class CommunityActivity extends Activity implements View.OnClickListener,
		Animation.AnimationListener {
	/**
	 * Inflated menu layout; it is child 0 of scrollView and sits to the left of the board.
	 */
	View quick;
	/**
	 * Inflated board layout; it is child 1 of scrollView and holds the list, the title and the
	 * post and search buttons.
	 */
	View community;
	Context mContext;
	ImageView btn_search;
	Handler mHandler;
	/**
	 * Ids wired to onClick in onCreate. R.id.shadow has no case in onClick, so clicks on it fall
	 * to the default branch.
	 */
	final private int[] resId = { R.id.btn_home, R.id.btn_lesson,
			R.id.btn_community, R.id.btn_term, R.id.btn_vod, R.id.btn_setting,
			R.id.btn_wtf, R.id.shadow };
	ProgressDialog settingDialog;
	/**
	 * Progress indicator shown before each fetch and dismissed with diss once the UI has been
	 * updated.
	 */
	ProView mProView;
	ImageView startAni;
	GoogleAnalyticsTracker tracker;

	/**
	 * Flipped only in onAnimationEnd; it is separate from ClickListenerForScrolling.menuOut, which
	 * tracks the scroll-based menu.
	 */
	boolean menuOut = false;
	/**
	 * Overwritten with the server's "count" field by every successful ParseJSON or ParseJsonOne
	 * call.
	 */
	public int maxCount = 10;
	/**
	 * Cleared when setDataThread has appended a page.
	 */
	boolean isLoading = false;

	ListView mListView;
	/**
	 * Backing list of mAdapter. loadList replaces it entirely, setDataThread appends to it, and
	 * onResume overwrites one slot.
	 */
	ArrayList<DataItem> mDatalist;
	/**
	 * Position of the last tapped row, or -1 for none. A value other than -1 makes onResume
	 * refresh that row; deletePost resets it.
	 */
	public int selectOffset = -1;
	/**
	 * Holds the final bounds that layoutQuick applies to the board after the slide, because a
	 * TranslateAnimation moves only the drawing and not the view's layout position.
	 */
	static class AnimParams {
		int left, top, right, bottom;

		void init(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	AnimParams animParams = new AnimParams();
	private CommunityAdapter mAdapter;
	MyHorizontalScrollView scrollView;

	/**
	 * Ends the analytics session and clears isActivityRunnable, so that a loadList callback still
	 * pending skips setDataListView. It then strips the window's drawables and child views.
	 */
	@Override
	protected void onDestroy() {
		tracker.stopSession();
		isActivityRunnable = false;
		Log.v("onDestroy", "onDestroy 1");
		RecyleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		Log.v("onDestroy", "onDestroy 2");
		super.onDestroy();
	}

	/**
	 * Saves the "3G_POPUP" flag in the "3g" preferences as false, then returns to MainActivity
	 * with the leftin/leftout transition and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonConstants cc = new CommonConstants();
		cc.is3GPopupOK = false;

		SharedPreferences prefs = getSharedPreferences("3g", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("3G_POPUP", cc.is3GPopupOK);
		editor.commit();

		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.leftin, R.anim.leftout);
		finish();
	}

	/**
	 * Order matters here: the window feature is requested before setContentView, the views are
	 * built before the quick-menu listeners are attached, and the progress view is shown before
	 * the first fetch starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Starts an analytics session that onDestroy stops, then records one event, one custom
		// variable and a page view, and dispatches them at once.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X",this);
		tracker.trackEvent("Clicks", // Category
																// required
				"Button", // Action required
				"clicked", // Label
				77); // Value

		tracker.setCustomVar(1, // slot
															// number
															// 1-5
				"Navigation Type", // name
				"Button click", // value
				2); // scope is Page

		tracker.trackPageView(
				"/Android-Community");
		tracker.dispatch();

		LayoutInflater inflater = LayoutInflater.from(this);

		// The scroll container becomes the content root; the menu and board are not attached until
		// initViews receives them.
		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.horz_scroll_with_list_menu, null);
		setContentView(scrollView);

		mContext = CommunityActivity.this;

		quick = inflater.inflate(R.layout.community_menu, null);
		community = inflater.inflate(R.layout.community_app, null);
		ViewGroup tabBar = (ViewGroup) community
				.findViewById(R.id.community);

		mListView = (ListView) community.findViewById(R.id.listview);
		mHandler = new Handler();

		startAni = (ImageView) tabBar.findViewById(R.id.btn_quick_menu);

		btn_search = (ImageView)community.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		// The quick-menu button scrolls the container to reveal or hide the menu, without using
		// the translate animation path.
		startAni.setOnClickListener(new ClickListenerForScrolling(
				scrollView, quick));

		for (int i = 0; i < resId.length; ++i) {
			quick.findViewById(resId[i]).setOnClickListener(this);
		}

		// Index 1 in children is the board, so the screen opens showing the board with the menu
		// scrolled off to the left.
		View[] children = new View[] { quick, community };
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMenu(startAni),
				mContext);
		
		// Fills the board's title and subtitle from string resources.
		setResourceByLanguage();
		
		mProView = new ProView(this);

		if(mDatalist != null){
			 while(mDatalist.size() > 0)
				 mDatalist.remove(0);
		}
		
		// This progress view stays up until setDataListView dismisses it after the first page
		// arrives.
		mProView.show();
		loadList().start();
	}
	
	/**
	 * Registers this activity in CommonConstants.mContext. If a row was opened, re-fetches that
	 * single post on a worker thread so its like and comment counts show any changes made on the
	 * comments screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CommonConstants.mContext = this;
		if(selectOffset !=-1){
			new Thread(new Runnable() {
				public void run() {
					// Uses the list position as the server offset, so the refreshed post only
					// matches the row if the server's ordering has not shifted.
					final DataItem _DataItem = ParseJsonOne(selectOffset);
					mHandler.post(new Runnable() {
						public void run() {
							// On a failed fetch the old row stays in place and a network toast is
							// shown.
							if (_DataItem == null) {
								Toast.makeText(mContext, R.string.intro_check_networkless, Toast.LENGTH_SHORT).show();
								return;
							}
							mDatalist.set(selectOffset, _DataItem);
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * True until onDestroy, and checked before a finished load touches the views.
	 */
	private boolean isActivityRunnable = true;
	
	private void setResourceByLanguage(){
		((TextView)findViewById(R.id.title_community)).setText(R.string.community_group_title);
		((TextView)findViewById(R.id.title_community_subtitle)).setText(R.string.community_group_sub_title);
	}

	/**
	 * 데이터 셋팅 !!
	 */
	public void setDataListView() {

		mAdapter = new CommunityAdapter(CommunityActivity.this,
				R.layout.community_item, mDatalist);

		mListView.setAdapter(mAdapter);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(CommunityActivity.this,CommunityCommentsActivity.class);
						// The position is stored before the comments screen opens, so that
						// onResume knows which row to refresh on return.
						selectOffset = position;
						int idx = mDatalist.get(selectOffset).getIdx();
						Log.v("netstr", "mDatalist.get(arg2).getIdx() = "+idx);
						// The server-side idx of the post, not its list position, is what the
						// comments screen receives.
						intent.putExtra("index", idx);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});

		// The post button is wired only here, so it does nothing until the first page has loaded.
		community.findViewById(R.id.btn_post).setOnClickListener(this);

		mProView.diss();

	}

	/**
	 * Fetches the page starting at offset and appends it. Parsing runs off the UI thread, while
	 * changing the list and notifying the adapter run on it. A failed fetch yields an empty page,
	 * so nothing is appended, but isLoading is still cleared.
	 */
	Thread setDataThread(final int offset) {
		return new Thread() {
			public void run() {

				mHandler.post(new Runnable() {
					public void run() {
						mProView.show();
					}
				});
				final ArrayList<DataItem> _Datalist = ParseJSON(offset);
				mHandler.post(new Runnable() {
					public void run() {
						for (int i = 0; i < _Datalist.size(); i++) {
							mDatalist.add(_Datalist.get(i));
						}
						isLoading = false;
						mAdapter.notifyDataSetChanged();
						mProView.diss();
					}
				});
			}
		};
	}

	/**
	 * 데이타 바인딩용...
	 */
	Thread loadList() {
		return new Thread() {
			public void run() {

				mDatalist = ParseJSON(0);
				
				mHandler.post(new Runnable() {
					public void run() {
						if(isActivityRunnable){//Activity가 실행되고 있는경우
							setDataListView();
						}
					}
				});
			}

		};
	}

	/**
	 * Asks for confirmation first. Confirming runs deletePost on a new thread because it does
	 * network I/O.
	 */
	public void deletePostDialog(final int index) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(getResources().getString(R.string.community_dialog_delete)).setCancelable(false)
				.setPositiveButton(R.string.intro_check_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// the request runs off the UI thread; deletePost posts its views back
								new Thread() {
									public void run() {
										deletePost(index);
									}
								}.start();
							}
						}).setNegativeButton(getResources().getString(R.string.intro_check_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = alt_bld.create();

		alert.show();
	}

	/**
	 * Sends the post's idx and author id to BoardDelete.do. Whatever the outcome, it then clears
	 * selectOffset and reloads from offset 0, so the list shows only the first page afterwards.
	 */
	public void deletePost(final int index) {
		DataItem _DataItem = mDatalist.get(index);
		try {
			/** 서버에서 준 파일을 읽어들여서 StringBuilder에 넣음 */
			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl + "BoardDelete.do";
			HttpPost post = new HttpPost(postURL);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("idx", String.valueOf(
					_DataItem.getIdx()).toString()));
			params.add(new BasicNameValuePair("id", _DataItem.getId()));
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(ent);

			/**
			 * HttpResponse 의 정보를 받아들이고 , HttpEntity 로 반환하는 일을
			 * execute() 가 한다. 그래서 execute() 에 HttpPost 값을 지정해주는것이다.
			 */
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			InputStream content = resEntity.getContent();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(content));
			// 1048576 chars per read. A body shorter than that arrives in one or more partial
			// reads; for example, 2500 chars are appended one by one before read returns -1.
			char[] readBuf = new char[1048576];
			int resultSize = 0;

			/**
			 * 1MB 읽고 , sb 에다 넣는 일을 반복함. -1이 되는때는 마지막까지 읽었다는 이야기임. 중간에 읽은 크기가
			 * 1MB와 정확히 일치하는때는 아직 데이터가 남아있다는 이야기임. 그래서 계속 읽어야 하나 두가지 경우로 나누어서 코딩.
			 */
			while (true) {
				resultSize = br.read(readBuf);
				if (resultSize == -1){
					// The result is checked only once the stream ends. A body that is not JSON, or
					// that lacks "result", throws into the catch below, so no toast is shown, but
					// the reload still runs.
					if (new JSONObject(sb.toString()).getString("result").equals("0"))
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(mContext, R.string.community_dialog_delete_complete, Toast.LENGTH_SHORT).show();
							}
						});
					break;
				}else if (resultSize == readBuf.length) {
					sb.append(readBuf);
				} else {
					for (int i = 0; i < resultSize; i++) {
						sb.append(readBuf[i]);
					}
				}
			}
			content.close();
			client.getConnectionManager().shutdown();

		} catch (Exception e) {
			Log.e("execption", "no exist file", e);
		}
		
		// Cleared so that onResume does not try to refresh a row that may no longer exist at that
		// position.
		selectOffset = -1;
		mHandler.post(new Runnable() {
			public void run() {
				mProView.show();
			}
		});
		loadList().start();
	}

	/**
	 * Without a valid Facebook session it opens the login screen and sends nothing. Otherwise it
	 * posts the post's idx and the stored Facebook id to BoardLike.do, ignores the response body,
	 * and refreshes only that row.
	 */
	public void setlikeClick(int index) {
		if (!CommonMethod.isloadFacebookSessionValid(mContext)) {
			Intent i = new Intent(this, FacebookLoginActivity.class);
			startActivity(i);
		} else {

			DataItem _DataItem = mDatalist.get(index);
			try {
				/** 서버에서 준 파일을 읽어들여서 StringBuilder에 넣음 */
				StringBuilder sb = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				String postURL = CommonConstants.DefaultUrl + "BoardLike.do";
				HttpPost post = new HttpPost(postURL);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idx", String.valueOf(_DataItem.getIdx()).toString()));
				params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext,"id")));
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				post.setEntity(ent);
				/**
				 * HttpResponse 의 정보를 받아들이고 , HttpEntity 로 반환하는 일을
				 * execute() 가 한다. 그래서 execute() 에 HttpPost 값을 지정해주는것이다.
				 */
				HttpResponse responsePOST = client.execute(post);
				HttpEntity resEntity = responsePOST.getEntity();
				InputStream content = resEntity.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(content));
				char[] readBuf = new char[1048576];
				int resultSize = 0;

				/**
				 * 1MB 읽고 , sb 에다 넣는 일을 반복함. -1이 되는때는 마지막까지 읽었다는 이야기임. 중간에 읽은 크기가
				 * 1MB와 정확히 일치하는때는 아직 데이터가 남아있다는 이야기임. 그래서 계속 읽어야 하나 두가지 경우로 나누어서 코딩.
				 */

				while (true) {
					resultSize = br.read(readBuf);
					if (resultSize == -1)
						break;
					else if (resultSize == readBuf.length) {
						
						sb.append(readBuf);
					} else {
						for (int i = 0; i < resultSize; i++) {
							sb.append(readBuf[i]);
						}
						
					}
				}
				String jString = sb.toString();
				content.close();
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				Log.e("execption", "no exist file", e);
			}
			// Runs even when the like request failed, so the row always shows the server's current
			// state.
			loadList(index).start();
		}
	}

	/**
	 * 데이타 바인딩용...
	 */
	Thread loadList(final int index) {
		return new Thread() {
			public void run() {

				mHandler.post(new Runnable() {
					public void run() {
						mProView.show();
					}
				});
				setDatachange(index);
				mHandler.post(new Runnable() {
					public void run() {
						mProView.diss();
					}
				});
			}

		};
	}

	/**
	 * 서버에서 해당 글의 좋아요 정보를 다시 읽어와 목록 데이터에 반영함.
	 */
	public void setDatachange(final int index) {
		try {
			/** 서버에서 준 파일을 읽어들여서 StringBuilder에 넣음 */
			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl + "BoardList.do";
			HttpPost post = new HttpPost(postURL);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.v("test", "idx  = " + index);
			params.add(new BasicNameValuePair("offset", String.valueOf(index)
					.toString()));
			params.add(new BasicNameValuePair("count", String.valueOf(1)
					.toString()));
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext,"id")));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			post.setEntity(ent);

			/**
			 * HttpResponse 의 정보를 받아들이고 , HttpEntity 로 반환하는 일을
			 * execute() 가 한다. 그래서 execute() 에 HttpPost 값을 지정해주는것이다.
			 */
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			InputStream content = resEntity.getContent();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(content));
			char[] readBuf = new char[1048576];
			int resultSize = 0;

			/**
			 * 1MB 읽고 , sb 에다 넣는 일을 반복함. -1이 되는때는 마지막까지 읽었다는 이야기임. 중간에 읽은 크기가
			 * 1MB와 정확히 일치하는때는 아직 데이터가 남아있다는 이야기임. 그래서 계속 읽어야 하나 두가지 경우로 나누어서 코딩.
			 */

			while (true) {
				resultSize = br.read(readBuf);
				if (resultSize == -1)
					break;
				else if (resultSize == readBuf.length) {
					sb.append(readBuf);
				} else {
					for (int i = 0; i < resultSize; i++) {
						sb.append(readBuf[i]);
					}
				}
			}
			content.close();
			client.getConnectionManager().shutdown();
			String jString = sb.toString();
			Log.v("test", "jString change = " + jString);
			JSONObject jsonObject = new JSONObject(jString);
			JSONArray jArr = new JSONArray(jsonObject.getString("list"));
			final DataItem _DataItem = mDatalist.get(index);
			final String likeCount = jArr.getJSONObject(0).getString("likeCount");
			final boolean islike = jArr.getJSONObject(0).getString("isLike")
					.equals("Y");
			// The fields are changed and the adapter is notified on the UI thread, because the
			// adapter is reading the same DataItem.
			mHandler.post(new Runnable() {
				public void run() {
					_DataItem.setLikeCount(likeCount);
					_DataItem.setLike(islike);

					((ImageView) findViewById(R.id.img_hart))
							.setBackgroundResource((islike) ? R.drawable.cm_btn_like_sel: R.drawable.cm_btn_like_nor);
					mAdapter.notifyDataSetChanged();
				}
			});

		} catch (JSONException je) {
			Log.e("jsonErr", "json error", je);
		} catch (Exception e) {
			Log.e("execption", "no exist file", e);
		}
	}

	/**
	 * Sends the same request as ParseJSON but with count 1, and returns one DataItem, or null on
	 * any exception. An empty "list" gives a blank DataItem rather than null; if several elements
	 * come back, the loop writes each into the same object, so the last one wins.
	 */
	public DataItem ParseJsonOne(int offset) {

		DataItem _DataItem = new DataItem();
		try {
			int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
			
			// Only the reported width is capped. A 1080x1920 screen is sent as 720*1920 in
			// deviceinfo.
			if (windowWidth > 720) {
				windowWidth = 720;
			}
			String versions = android.os.Build.VERSION.RELEASE;
			String model_name = android.os.Build.MODEL;

			// Format: android|release|width*height|model.
			String deviceInformation = "android|" + versions + "|"
					+ windowWidth + "*" + windowHeight + "|" + model_name;

			/** 서버에서 준 파일을 읽어들여서 StringBuilder에 넣음 */
			StringBuilder sb = new StringBuilder();

			HttpClient client = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl + "BoardList.do";
			HttpPost post = new HttpPost(postURL);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("offset", String.valueOf(offset)
					.toString()));
			params.add(new BasicNameValuePair("count", String.valueOf(1)));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext,"id")));
			params.add(new BasicNameValuePair("deviceinfo", String
					.valueOf(deviceInformation).toString()));

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			post.setEntity(ent);

			/**
			 * HttpResponse 의 정보를 받아들이고 , HttpEntity 로 반환하는 일을
			 * execute() 가 한다. 그래서 execute() 에 HttpPost 값을 지정해주는것이다.
			 */
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			InputStream content = resEntity.getContent();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(content));
			char[] readBuf = new char[1048576];
			int resultSize = 0;

			/**
			 * 1MB 읽고 , sb 에다 넣는 일을 반복함. -1이 되는때는 마지막까지 읽었다는 이야기임. 중간에 읽은 크기가
			 * 1MB와 정확히 일치하는때는 아직 데이터가 남아있다는 이야기임. 그래서 계속 읽어야 하나 두가지 경우로 나누어서 코딩.
			 */
			while (true) {
				resultSize = br.read(readBuf);
				if (resultSize == -1)
					break;
				else if (resultSize == readBuf.length) {

					sb.append(readBuf);
				} else {
					for (int i = 0; i < resultSize; i++) {
						sb.append(readBuf[i]);
					}
				}
			}
			content.close();
			client.getConnectionManager().shutdown();
			Log.v("sb TEST", "sb  = " + sb.toString());
			String jString = sb.toString();
			JSONObject jsonObject = new JSONObject(jString);
			JSONArray jArr = new JSONArray(jsonObject.getString("list"));
			// This also updates the activity-wide maxCount as a side effect.
			maxCount = jsonObject.getInt("count");

			for (int i = 0; i < jArr.length(); i++) {

				_DataItem.setTitle(jArr.getJSONObject(i).getString("title"));// 제목
				_DataItem.setStrContext(jArr.getJSONObject(i).getString(
						"contents"));// 내용
				_DataItem.setLikeCount(jArr.getJSONObject(i).getString(
						"likeCount")); // 좋아요수
				_DataItem.setCommentCount(jArr.getJSONObject(i).getString(
						"commentCount")); // 댓글수
				_DataItem.setId(jArr.getJSONObject(i).getString("id")); // id
				_DataItem.setIdx(jArr.getJSONObject(i).getInt("idx")); // 인덱스
				// 키값
				_DataItem.setNick(jArr.getJSONObject(i).getString("nick")); // 닉네임
				_DataItem.setPhotoUrl(jArr.getJSONObject(i).getString("photo"));
				_DataItem.setWriteTime(jArr.getJSONObject(i).getString(
						"writeTime")); // 작성일
				_DataItem.setLike(jArr.getJSONObject(i).getString("isLike")
						.trim().equals("Y"));
			}

		} catch (JSONException je) {
			Log.e("jsonErr", "json error", je);
			return null;
		} catch (Exception e) {

			Log.e("execption", "no exist file", e);
			return null;
		}
		return _DataItem;
	}

	/**
	 * Fetches 10 posts from offset with the user's language, Facebook id and device info. It never
	 * returns null: any failure gives whatever was parsed so far, usually an empty list, so
	 * callers can iterate safely.
	 */
	public ArrayList<DataItem> ParseJSON(int offset) {
		ArrayList<DataItem> mListData = new ArrayList<DataItem>();
		try {
			int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
			
			if (windowWidth > 720) {
				windowWidth = 720;
			}
			String versions = android.os.Build.VERSION.RELEASE;
			String model_name = android.os.Build.MODEL;

			String deviceInformation = "android|" + versions + "|"
					+ windowWidth + "*" + windowHeight + "|" + model_name;

			/** 서버에서 준 파일을 읽어들여서 StringBuilder에 넣음 */
			StringBuilder sb = new StringBuilder();

			HttpClient client = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl + "BoardList.do";
			HttpPost post = new HttpPost(postURL);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("offset", String.valueOf(offset)
					.toString()));
			params.add(new BasicNameValuePair("count", String.valueOf(10)
					.toString()));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext,"id")));
			params.add(new BasicNameValuePair("deviceinfo", String
					.valueOf(deviceInformation).toString()));

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			post.setEntity(ent);

			/**
			 * HttpResponse 의 정보를 받아들이고 , HttpEntity 로 반환하는 일을
			 * execute() 가 한다. 그래서 execute() 에 HttpPost 값을 지정해주는것이다.
			 */
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			InputStream content = resEntity.getContent();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(content));
			char[] readBuf = new char[1048576];
			int resultSize = 0;

			/**
			 * 1MB 읽고 , sb 에다 넣는 일을 반복함. -1이 되는때는 마지막까지 읽었다는 이야기임. 중간에 읽은 크기가
			 * 1MB와 정확히 일치하는때는 아직 데이터가 남아있다는 이야기임. 그래서 계속 읽어야 하나 두가지 경우로 나누어서 코딩.
			 */
			while (true) {
				resultSize = br.read(readBuf);
				if (resultSize == -1)
					break;
				else if (resultSize == readBuf.length) {
					sb.append(readBuf);
				} else {
					for (int i = 0; i < resultSize; i++) {
						sb.append(readBuf[i]);
					}
				}
			}
			content.close();
			client.getConnectionManager().shutdown();
			Log.v("sb TEST", "sb  = " + sb.toString());
			String jString = sb.toString();
			JSONObject jsonObject = new JSONObject(jString);
			JSONArray jArr = new JSONArray(jsonObject.getString("list"));
			// A missing "count" throws here before any item is built, so the result is an empty
			// list.
			maxCount = jsonObject.getInt("count");

			for (int i = 0; i < jArr.length(); i++) {
				DataItem _DataItem = new DataItem();
				_DataItem.setTitle(jArr.getJSONObject(i).getString("title"));// 제목
				_DataItem.setStrContext(jArr.getJSONObject(i).getString(
						"contents"));// 내용
				_DataItem.setLikeCount(jArr.getJSONObject(i).getString(
						"likeCount")); // 좋아요수
				_DataItem.setCommentCount(jArr.getJSONObject(i).getString(
						"commentCount")); // 댓글수
				_DataItem.setId(jArr.getJSONObject(i).getString("id")); // id
				_DataItem.setIdx(jArr.getJSONObject(i).getInt("idx")); // 인덱스
				// 키값
				_DataItem.setNick(jArr.getJSONObject(i).getString("nick")); // 닉네임
				_DataItem.setPhotoUrl(jArr.getJSONObject(i).getString("photo"));
				_DataItem.setWriteTime(jArr.getJSONObject(i).getString(
						"writeTime")); // 작성일
				// isLike is trimmed before comparison, so "Y " with a trailing space also counts
				// as liked.
				_DataItem.setLike(jArr.getJSONObject(i).getString("isLike")
						.trim().equals("Y"));
				mListData.add(_DataItem);

			}

		} catch (JSONException je) {
			Log.e("jsonErr", "json error", je);
		} catch (Exception e) {

			Log.e("execption", "no exist file", e);
		}
		return mListData;
	}

	// 화면 다른화면 이동
	@Override
	public void onClick(View v) {
		// Each menu entry starts its target screen and finishes this one. btn_community therefore
		// restarts this screen, and btn_wtf leaves it for a browser.
		switch (v.getId()) {
		case R.id.btn_home:
			// Resets the same "3G_POPUP" preference as onBackPressed, but opens MainActivity
			// without a custom transition.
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
			Intent i2 = new Intent(this, TermActivity.class);
			startActivity(i2);
			finish();
			break;
		case R.id.btn_lesson:
			Intent i3 = new Intent(this, LessonActivity.class);
			startActivity(i3);
			finish();
			break;
		case R.id.btn_vod:
			Intent i4 = new Intent(this, VodActivity.class);
			startActivity(i4);
			finish();
			break;
		case R.id.btn_community:
			Intent i5 = new Intent(this, CommunityActivity.class);
			startActivity(i5);
			finish();
			break;

		case R.id.btn_setting:
			Intent goSetting = new Intent(this, SettingActivity.class);
			startActivity(goSetting);
			finish();
			break;
		case R.id.btn_wtf:
			Uri uri = Uri.parse("http://www.wtf.org");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			finish();
			break;
		// Slides the board sideways by 80% of its width. With a width of 480, MARGIN_RIGHT is 384:
		// opening animates 0→384 and stores bounds (384,0,864,h); closing animates 0→-384 and
		// stores (0,0,480,h).
		case R.id.btn_quick_list:
			Log.v("QUICK", "QUICK");

			int h1 = community.getMeasuredHeight();

			int w = 0;

			int left = 0;
			int top = 0;

			w = community.getMeasuredWidth();

			int MARGIN_RIGHT = (int) (community.getMeasuredWidth() * 0.80);
			int MARGIN_LEFT = 0;

			left = MARGIN_RIGHT;
			TranslateAnimation anim;

			if (!menuOut) { // 퀵메뉴가 닫혀 있으면
				// 전체 목록이 MARGIN_RIGHT 만큼 가로로 이동한다.
				anim = new TranslateAnimation(MARGIN_LEFT, MARGIN_RIGHT, 0, 0);

				quick.setVisibility(View.VISIBLE);

				// The right edge is left + w, so the board keeps its full width and extends past
				// the screen.
				animParams.init(left, top, left + w, top + h1);

				for (int j = 0; j < resId.length; ++j) {

					// The menu buttons are made visible and re-wired each time the menu opens.
					findViewById(resId[j]).setVisibility(View.VISIBLE);
					findViewById(resId[j]).setOnClickListener(this);
				}

			} else {
				// 전체 목록들을 MARGIN_RIGHT 만큼 가로로 되돌린다.
				anim = new TranslateAnimation(MARGIN_LEFT, -MARGIN_RIGHT, 0, 0);

				animParams.init(MARGIN_LEFT, top, w, top + h1);
			}

			// The listener is this activity, so onAnimationEnd flips menuOut and moves the board
			// to animParams after the 300 ms slide.
			anim.setDuration(300);
			anim.setAnimationListener(this);

			community.startAnimation(anim);
			break;
		case R.id.btn_post:
			// Posting needs a valid Facebook session; without one, the login screen opens instead.
			// Each branch has its own break, so there is no fall-through into btn_search.
			if (CommonMethod.isloadFacebookSessionValid(getApplicationContext())) {
				Intent intent2 = new Intent(this,
						CommunityPostActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
				break;
			} else {
				Intent intent3 = new Intent(this, FacebookLoginActivity.class);
				startActivity(intent3);
				break;
			}
		case R.id.btn_search:
			Intent i6 = new Intent(this,SearchActivity.class);
			i6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i6);
			break;
		default:
			break;
		}

	}

	/**
	 * Moves the board to the bounds stored in animParams by the last slide, which keeps it in
	 * place once the animation stops drawing it.
	 */
	void layoutQuick(boolean isRight) {
		System.out.println("layout [" + animParams.left + "," + animParams.top
				+ "," + animParams.right + "," + animParams.bottom + "]");
		community.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// menuOut is flipped before it is read, so the check below sees the state the slide has
		// just produced.
		menuOut = !menuOut;

		if (!menuOut) {
			// The menu is hidden only after a closing slide, so it stays visible while the board
			// slides back over it.
			quick.setVisibility(View.INVISIBLE);
		}

		layoutQuick(menuOut);

	}

	/**
	 * 메뉴 사용자 이벤트를 처리
	 */
	static class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;
		/**
		 * Menu must NOT be out/shown to start with.
		 */
		boolean menuOut = false;

		public ClickListenerForScrolling(HorizontalScrollView scrollView,
				View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			// The width is measured at click time, so it reflects the size set through
			// SizeCallbackForMenu.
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
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Supplies child sizes to MyHorizontalScrollView. The menu (idx 0) is narrowed so that part of
	 * the board, including its slide button, stays on screen while the menu is open.
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			// The button's width plus 50 px is reserved. With w=480 and a 60 px button, btnWidth
			// is 110 and the menu gets 370. Until this runs, btnWidth is 0 and the menu is full
			// width.
			btnWidth = btnSlide.getMeasuredWidth() + 50;
			System.out.println("btnWidth=" + btnWidth);
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			// Every child except the menu gets the full container size.
			dims[0] = w;
			dims[1] = h;
			if (idx == 0) {
				dims[0] = w - btnWidth; // Menu is 0 to (w - btnWidth)
				// shown button is (w) to (w - btnWidth)
			}

		}

	}

	/**
	 * Releases a view tree's drawables when the screen is destroyed.
	 */
	public static class RecyleUtils {
		private RecyleUtils(){
			
		}
		public static void recursiveRecycle(View root) {
	        if (root == null)
	            return;

	        // The background is cleared on every node, including the root.
	        root.setBackgroundDrawable(null);

	        if (root instanceof ViewGroup) {
	            ViewGroup group = (ViewGroup)root;
	            int count = group.getChildCount();
	            // Children are processed before removeAllViews detaches them; otherwise they could
	            // no longer be reached.
	            for (int i = 0; i < count; i++)
	                recursiveRecycle(group.getChildAt(i));
	            
	            // AdapterView does not support removeAllViews and throws if it is called, so its
	            // children are cleared but left attached.
	            if (!(root instanceof AdapterView))
	                group.removeAllViews();
	        }
	        
	        // Image content is dropped as well as the background, because an ImageView holds both.
	        if (root instanceof ImageView)
	            ((ImageView)root).setImageDrawable(null);
	    }
	}
}
