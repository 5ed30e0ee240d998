/*
 * Shows one community post with its comments and lets the user like the post or add a comment.
 * onCreate reads the post index from the intent, puts a header view above the list and starts
 * loadList. loadList's worker thread fetches the post with ParseJSON and then the first comment
 * page with ReplyParseJSON, and hands every view change to mHandler for the UI thread. mDatalist
 * is the very list the adapter draws. The adapter calls setDatalist to append further pages, with
 * isLoading and maxCount holding the paging state. Liking reloads everything through loadList, a
 * sent comment relaunches the screen, and both first need a valid Facebook session or the login
 * screen opens.
 */
package com.skplanet.taekwondo.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.FacebookLoginActivity;
import com.skplanet.taekwondo.util.ImageLoader;
import com.skplanet.taekwondo.util.ProView;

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
 * Also the click listener for the back and send buttons; the adapter casts its context to this
 * class to reach maxCount, isLoading and setDatalist.
 */
public class CommunityCommentsActivity extends Activity implements OnClickListener
{

	ListView mListView;
	/**
	 * Text typed for a new comment, read by onClick for the empty check and by writeComment for
	 * the request.
	 */
	EditText et_editText1;
	/**
	 * Header row inflated in onCreate and filled from item by loadList.
	 */
	LinearLayout heardernews1;
	ImageView iv_hart;
	private CommunityCommentsAdapter mAdapter;
	/**
	 * Same list object handed to the adapter; it is only changed inside runnables posted to
	 * mHandler, each followed by notifyDataSetChanged.
	 */
	ArrayList<CommunityCommentsActivityDataItem> mDatalist;
	Context mContext;
	/**
	 * Post number from the intent extra "index", sent as "idx" in every request.
	 */
	int index;
	public ProView mProView;
	/**
	 * Created in onCreate on the UI thread, so every runnable posted from the worker threads runs
	 * there.
	 */
	public Handler mHandler;
	/**
	 * Post last loaded by loadList; the header texts and photo are read from it.
	 */
	CommunityCommentsActivityDataItem item;
	/**
	 * Comment total from the server's "count"; the adapter asks for another page while this
	 * exceeds the rows loaded.
	 */
	int maxCount;
	/**
	 * True from the request of a further page until its rows are added, so that the last row drawn
	 * again meanwhile does not request the same page once more.
	 */
	boolean isLoading;

	@Override
	protected void onResume()
	{
		super.onResume();
		// Points the shared static context at this screen each time it comes to the front.
		CommonConstants.mContext = this;

	}

	public void onBackPressed()
	{
		super.onBackPressed();
		CommonConstants cc = new CommonConstants();
		cc.is3GPopupOK = true;

		// Leaving by the back key stores true under "3G_POPUP" in the private "3g" preferences.
		SharedPreferences prefs = this.getSharedPreferences("3g", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("3G_POPUP", cc.is3GPopupOK);
		editor.commit();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_community_comments);
		mContext = this;
		mHandler = new Handler();

		Intent in = getIntent();
		Log.v("netstr", "getIntent().getIntExtra(" + index + ", -1) = " + in.getIntExtra("index", -1));
		// -1 when the extra is missing, and that value is then sent as idx.
		index = in.getIntExtra("index", -1);
		// Placeholder until the first page arrives and ReplyParseJSON replaces it with the
		// server's count.
		maxCount = 10;
		et_editText1 = (EditText) findViewById(R.id.editText1);
		iv_hart = (ImageView) findViewById(R.id.imageview_like);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Keeps the send button drawn above any sibling that overlaps it.
		findViewById(R.id.btn_send).bringToFront();
		findViewById(R.id.btn_send).setOnClickListener(this);
		mDatalist = new ArrayList<CommunityCommentsActivityDataItem>();
		mListView = (ListView) findViewById(R.id.listview);
		heardernews1 = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.community_comments_header_item, null);
		((ImageView) heardernews1.findViewById(R.id.imageview_like)).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The like image and the like count text both run setlikeClick, posted through
				// mHandler.
				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						setlikeClick();

					}

				});

			}
		});
		((TextView) heardernews1.findViewById(R.id.textview_hart1)).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						setlikeClick();

					}

				});

			}
		});
		// Added before setAdapter, which older ListView versions require for header views.
		mListView.addHeaderView(heardernews1);
		mAdapter = new CommunityCommentsAdapter(mContext, R.layout.community_comments_item, mDatalist);

		mListView.setAdapter(mAdapter);
		((TextView)findViewById(R.id.title_comment)).setText(R.string.community_detail_title);

		// Must exist before loadList starts, because that thread's posted runnables call show and
		// diss on it.
		mProView = new ProView(mContext);
		loadList().start();
	}

	/**
	 * Builds a thread that fetches the post, fills the header, then replaces the comment list with
	 * the first page; a post that cannot be fetched shows an error instead. The caller must start it.
	 */
	Thread loadList()
	{

		return new Thread()
		{

			@Override
			public void run()
			{
				try
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						mProView.show();
					}
				});

				// Runs on this worker thread. ParseJSON returns null when the server result is not
				// "0" or after a network or JSON failure; then only an error is shown.
				final CommunityCommentsActivityDataItem loaded = ParseJSON();
				if (loaded == null)
				{
					mHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							mProView.diss();
							Toast.makeText(mContext, R.string.intro_check_networkless, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				item = loaded;

				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						((TextView) heardernews1.findViewById(R.id.textview_title)).setText(item.getNick());
						((TextView) heardernews1.findViewById(R.id.textview_hart1)).setText(item.getLikeCount());
						((TextView) heardernews1.findViewById(R.id.textview_context)).setText(item.getStrContext());
						((TextView) heardernews1.findViewById(R.id.textview_sub_context)).setText(item.getWriteTime());
						((ImageView) heardernews1.findViewById(R.id.imageview_like)).setBackgroundResource(item.isLike() ? R.drawable.cm_btn_like_sel : R.drawable.cm_btn_like_nor);
						

						// ParseJSON prefixes DefaultUrl to the photo field, so a server photo of
						// "-99" arrives here as DefaultUrl + "-99" and hides the image instead of
						// loading it.
						if (item.getPhoto().equals(CommonConstants.DefaultUrl + "-99"))
						{

							((ImageView) heardernews1.findViewById(R.id.item_image)).setVisibility(View.GONE);
						} else
						{

							ImageLoader mImageLoader = new ImageLoader(mContext);
							mImageLoader.DisplayImage(item.getPhoto(), (CommunityCommentsActivity) mContext, ((ImageView) heardernews1.findViewById(R.id.item_image)));
						}

						// Redraws the list so the header changes appear.
						mAdapter.notifyDataSetChanged();
					}
				});

				// A commentCount of "0" skips the request and shows an empty list; the value has
				// to parse as an integer here.
				final ArrayList<CommunityCommentsActivityDataItem> datalist = Integer.parseInt(item.getCommentCount()) > 0
						? ReplyParseJSON(0) : new ArrayList<CommunityCommentsActivityDataItem>();

				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						// Emptied before refilling so that a reload after liking or posting does not
						// append the first page a second time; both on the UI thread, so the list
						// never lays out rows its adapter lost in between.
						mDatalist.clear();
						mDatalist.addAll(datalist);
						mProView.diss();
						mAdapter.notifyDataSetChanged();
					}
				});

			}
		};
	}
	
	public void setlikeClick(){
		// Without a valid session the login screen opens and nothing is sent.
		if (!CommonMethod.isloadFacebookSessionValid(mContext))
		{


			Intent i = new Intent(CommunityCommentsActivity.this, FacebookLoginActivity.class);
			startActivity(i);
		} else
		{
			mHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					mProView.show();
				}
			});
			// The network call runs off the UI thread; no dismiss of the progress view is posted
			// here, and the reload started at the end posts its own.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						StringBuilder sb = new StringBuilder();
						HttpClient client = new DefaultHttpClient();
						String postURL = CommonConstants.DefaultUrl + "BoardLike.do";
						HttpPost post = new HttpPost(postURL);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// Sends the post number and the stored Facebook id of the user.
						params.add(new BasicNameValuePair("idx", String.valueOf(index)));
						params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));
						UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
						post.setEntity(ent);
						HttpResponse responsePOST = client.execute(post);
						HttpEntity resEntity = responsePOST.getEntity();
						InputStream content = resEntity.getContent();

						BufferedReader br = new BufferedReader(new InputStreamReader(content));
						int bufferSize = 1024 * 1024;
						char readBuf[] = new char[bufferSize];
						int resultSize = 0;
						// Appends each chunk read: a read that fills the 1,048,576-char buffer
						// appends the whole array, and a shorter one appends only its first
						// resultSize chars. For example, a 300-char reply is appended char by char
						// in one pass, and the next read returns -1.
						while ((resultSize = br.read(readBuf)) != -1)
						{
							if (resultSize == bufferSize)
							{
								sb.append(readBuf);
							} else
							{
								for (int i = 0; i < resultSize; i++)
								{
									sb.append(readBuf[i]);
								}
							}
						}

						content.close();
						client.getConnectionManager().shutdown();
						// The reply is only logged, never parsed.
						Log.v("setHart", "sb = " + sb.toString());

					} catch (Exception e)
					{
						Log.e("execption", "no exist file", e);
					}
					// Reached after success and failure alike, so the post and its first comment
					// page are fetched again and the header shows the server's like state and
					// count.
					loadList().start();

				}
			}).start();
		}
	}

	/**
	 * Fetches the page at offset on a worker thread and appends it to the list on the UI thread.
	 * The adapter calls this when the last row is drawn.
	 */
	public void setDatalist(final int offset)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Blocking fetch on this worker thread; a failed fetch still returns a list,
				// possibly empty.
				final ArrayList<CommunityCommentsActivityDataItem> _Datalist = ReplyParseJSON(offset);

				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						// Appends after the rows already shown, so earlier pages stay.
						for (int i = 0; i < _Datalist.size(); i++)
						{
							mDatalist.add(_Datalist.get(i));
						}
						// Cleared only once the rows are in, so that drawing the last row again
						// can request the next page or retry a page that came back empty.
						isLoading = false;
						mAdapter.notifyDataSetChanged();

					}
				});
			}
		}).start();

	}

	/**
	 * Blocking POST for the post itself, so it must run off the main thread. On result "0" it
	 * fills an item from "map"; any other result and any exception return null.
	 */
	public CommunityCommentsActivityDataItem ParseJSON()
	{
		// Returned only when the server answers result "0"; its fields stay at their defaults
		// until then.
		CommunityCommentsActivityDataItem mData = new CommunityCommentsActivityDataItem();
		try
		{

			int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			int windowHeight = getWindowManager().getDefaultDisplay().getHeight();

			// Only the width is capped, so a 1080*1920 screen is reported as 720*1920.
			if (windowWidth > 720)
			{
				windowWidth = 720;
			}
			String versions = android.os.Build.VERSION.RELEASE; // os 버전
			String model_name = android.os.Build.MODEL; // 폰 이름

			// Built as "android|<release>|<width>*<height>|<model>".
			String deviceInformation = "android" + "|" + versions + "|" + windowWidth + "*" + windowHeight + "|" + model_name;

			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl + "BoardView.do";
			HttpPost post = new HttpPost(postURL);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("idx", String.valueOf(index)));
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(mContext)));
			params.add(new BasicNameValuePair("deviceinfo", String.valueOf(deviceInformation)));
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(ent);
			// Blocks until the server replies.
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			InputStream content = resEntity.getContent();

			BufferedReader br = new BufferedReader(new InputStreamReader(content));
			int bufferSize = 1024 * 1024;
			char readBuf[] = new char[bufferSize];
			int resultSize = 0;
			while ((resultSize = br.read(readBuf)) != -1)
			{
				if (resultSize == bufferSize)
				{
					sb.append(readBuf);
				} else
				{
					for (int i = 0; i < resultSize; i++)
					{
						sb.append(readBuf[i]);
					}
				}
			}
			content.close();
			client.getConnectionManager().shutdown();
			Log.v("netstr", "sb  = " + sb.toString());

			String jString = sb.toString();

			// Throws JSONException on a reply that is not a JSON object, which returns null below.
			JSONObject jsonObject = new JSONObject(jString);

			String returnObject = jsonObject.getString("result");
			// Any result other than "0" makes loadList show a network error instead of the post.
			if (returnObject.equals("0"))
			{
				JSONObject jsonMapObject = jsonObject.getJSONObject("map");
				String id = jsonMapObject.getString("id");
				long idx = jsonMapObject.getLong("idx");
				String title = jsonMapObject.getString("title");
				String contents = jsonMapObject.getString("contents");
				String likeCount = jsonMapObject.getString("likeCount");
				String writeTime = jsonMapObject.getString("writeTime");
				String photo = jsonMapObject.getString("photo");
				String nickname = jsonMapObject.getString("nick");
				String commentCount = jsonMapObject.getString("commentCount");

				mData.setId(id);
				mData.setIdx(idx);
				mData.setTitle(title);
				mData.setStrContext(contents);
				mData.setLikeCount(likeCount);
				mData.setWriteTime(writeTime);
				mData.setNick(nickname);
				// The header compares against this prefixed form to detect a missing photo.
				mData.setPhoto(CommonConstants.DefaultUrl + photo);
				mData.setCommentCount(commentCount);
				// Only the exact string "Y" counts as liked.
				mData.setIsLike(jsonMapObject.getString("isLike").equals("Y"));

			} else
			{
				return null;
			}

		} catch (JSONException je)
		{
			Log.e("jsonErr", "json error", je);
			return null;
		} catch (Exception e)
		{
			Log.e("execption", "no exist file", e);
			return null;
		}
		return mData;
	}

	/**
	 * Blocking POST of the typed text, so it must run off the main thread. Progress is shown and
	 * hidden through mHandler. Returns true when the server answers result "0".
	 */
	public boolean writeComment()
	{
		// Posted before the request so the progress view appears while this thread blocks.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				mProView.show();
			}
		});
		// Stays false on any exception and on any result other than "0".
		boolean ok = false;
		try
		{
			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl + "CommInsert.do";
			HttpPost post2 = new HttpPost(postURL);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.v("CommInsert", "idx = " + String.valueOf(index) + " id = " + CommonMethod.getFacebookInfoFromPref(mContext, "id") + " contents = " + et_editText1.getText().toString()
					+ " lang = " + CommonMethod.loadLanguageForData(getApplicationContext()));
			params.add(new BasicNameValuePair("idx", String.valueOf(index)));
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));
			// Sends the text as typed, spaces and newlines included; onClick strips them only to
			// test for an empty comment.
			params.add(new BasicNameValuePair("contents", et_editText1.getText().toString()));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguage(getApplicationContext())));

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post2.setEntity(ent);

			HttpResponse responsePOST = client.execute(post2);
			HttpEntity resEntity = responsePOST.getEntity();
			InputStream content = resEntity.getContent();
			Log.v("MEMBER", "post = " + post2.toString());

			BufferedReader br = new BufferedReader(new InputStreamReader(content));
			int bufferSize = 1024 * 1024;
			char readBuf[] = new char[bufferSize];
			int resultSize = 0;
			while ((resultSize = br.read(readBuf)) != -1)
			{
				if (resultSize == bufferSize)
				{
					sb.append(readBuf);
				} else
				{
					for (int i = 0; i < resultSize; i++)
					{
						sb.append(readBuf[i]);

					}
				}
			}

			content.close();
			client.getConnectionManager().shutdown();
			Log.v("CommInsert", "sb = " + sb.toString());
			// A reply that is not JSON or lacks "result" throws and leaves ok false.
			ok = new JSONObject(sb.toString()).getString("result").equals("0");

		} catch (Exception e)
		{
			Log.e("execption", "no exist file", e);
		}
		// Hidden after success and failure alike, before the caller acts on the result.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				mProView.diss();
			}
		});
		return ok;
	}

	public ArrayList<CommunityCommentsActivityDataItem> ReplyParseJSON(int offset)
	{
		// Shown on every page request, the first one from loadList included.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				mProView.show();
			}
		});
		// Rows are added as they parse, so a failure midway returns the rows parsed so far, and a
		// failure before the loop returns an empty list.
		ArrayList<CommunityCommentsActivityDataItem> mListData = new ArrayList<CommunityCommentsActivityDataItem>();
		try
		{
			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl + "CommList.do";
			HttpPost post2 = new HttpPost(postURL);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			// Page size fixed at 10, the same number the adapter divides by to compute the offset.
			params.add(new BasicNameValuePair("count", String.valueOf(10)));
			params.add(new BasicNameValuePair("idx", String.valueOf(index)));
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post2.setEntity(ent);

			HttpResponse responsePOST = client.execute(post2);
			HttpEntity resEntity = responsePOST.getEntity();
			InputStream content = resEntity.getContent();

			BufferedReader br = new BufferedReader(new InputStreamReader(content));
			int bufferSize = 1024 * 1024;
			char readBuf[] = new char[bufferSize];
			int resultSize = 0;
			while ((resultSize = br.read(readBuf)) != -1)
			{
				if (resultSize == bufferSize)
				{
					sb.append(readBuf);
				} else
				{
					for (int i = 0; i < resultSize; i++)
					{
						sb.append(readBuf[i]);
					}
				}
			}
			content.close();
			client.getConnectionManager().shutdown();
			Log.v("CommInsert", "ReplyParseJSON sb  = " + sb.toString());

			String jString = sb.toString();

			JSONObject jsonObject = new JSONObject(jString);

			// "list" is read as a string and parsed again as an array.
			JSONArray jArr = new JSONArray(jsonObject.getString("list"));
			// Updated on every page, so the adapter's paging check follows the server's latest
			// total.
			maxCount = jsonObject.getInt("count");
			Log.v("add3", "step1");
			for (int i = 0; i < jArr.length(); i++)
			{
				CommunityCommentsActivityDataItem mData = new CommunityCommentsActivityDataItem();
				mData.setId(jArr.getJSONObject(i).getString("id"));
				mData.setIdx(jArr.getJSONObject(i).getInt("idx"));
				// The commenter's nick goes into title, which the adapter shows as the row name.
				mData.setTitle(jArr.getJSONObject(i).getString("nick"));
				mData.setStrContext(jArr.getJSONObject(i).getString("contents"));
				mData.setWriteTime(jArr.getJSONObject(i).getString("writeTime"));

				mListData.add(mData);

			}

		} catch (JSONException je)
		{
			Log.e("jsonErr", "json error", je);
		} catch (Exception e)
		{
			Log.e("execption", "no exist file", e);
		}
		// Posted after success or failure, so the progress shown above is always hidden.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				mProView.diss();
			}
		});
		return mListData;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_send: // send
			// Spaces and newlines are removed only for this check: "  \n " becomes "" and shows
			// "No Message", while " hi " passes and is sent unchanged.
			String comment = et_editText1.getText().toString().replaceAll(" ", "");
			comment = comment.replaceAll("\n", "");

			if (comment.equals(""))
			{

				Toast.makeText(mContext, "No Message", Toast.LENGTH_SHORT).show();
			} else
			{

				// Without a valid session the login screen opens and the typed text stays in
				// place.
				if (!CommonMethod.isloadFacebookSessionValid(mContext))
				{

					Intent fl = new Intent(CommunityCommentsActivity.this, FacebookLoginActivity.class);
					startActivity(fl);
				} else
				{
					// Sends on a worker thread. After a successful send this relaunches the screen
					// with the same index and finishes the current one, so the post and its
					// comments load fresh; a failed send shows an error and keeps the text.
					new Thread()
					{

						@Override
						public void run()
						{
							final boolean ok = writeComment();
							mHandler.post(new Runnable()
							{

								@Override
								public void run()
								{
									if (!ok)
									{
										Toast.makeText(mContext, R.string.intro_check_networkless, Toast.LENGTH_SHORT).show();
										return;
									}
									Intent intent = new Intent(CommunityCommentsActivity.this, CommunityCommentsActivity.class);

									intent.putExtra("index", index);
									// Clears any activities above an existing instance of this
									// screen in the task, and the current one is finished right
									// after.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									
									finish();
								}
							});
						}
					}.start();

				}
			}

			break;

		}
	}
}
