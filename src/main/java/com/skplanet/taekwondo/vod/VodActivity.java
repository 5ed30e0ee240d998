package com.skplanet.taekwondo.vod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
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
import com.skplanet.taekwondo.term.MyHorizontalScrollView;
import com.skplanet.taekwondo.term.TermActivity;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.ImageLoader2;
import com.skplanet.taekwondo.util.ProView;
import com.skplanet.taekwondo.util.SearchActivity;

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

public class VodActivity extends Activity implements View.OnClickListener, Animation.AnimationListener{
	/**
	 * Tracks whether vod has been slid aside by the btn_quick_menu animation; it is flipped only
	 * in onAnimationEnd, so it reflects the finished position, not one in flight.
	 */
	boolean menuOut = false;
    View quick;
    View vod;
    private ImageView btn_search;
    //GoogleAnalytics
    GoogleAnalyticsTracker tracker;
    
	private static int STATUS_QUICK = 1;
	private static int STATUS_SEARCH = 2;
	
	/**
	 * Quick-menu controls, including the shadow view; onCreate registers this activity as the
	 * click listener for each, and the btn_quick_menu branch makes each visible again before
	 * sliding.
	 */
	private int[] resId = {R.id.btn_home, R.id.btn_lesson, R.id.btn_community, R.id.btn_term, 
		R.id.btn_vod, R.id.btn_setting, R.id.btn_wtf, R.id.shadow};
	
    private int STATUS_STEP = 0;
	
	/**
	 * Bounds that layoutQuick applies to vod after the slide animation ends; onClick fills them in
	 * before the animation starts.
	 */
	AnimParams animParams = new AnimParams();
	ImageView startAni;
	ProgressDialog settingDialog;
	
	Context mContext;
	
	MyHorizontalScrollView scrollView;
	

	/**
	 * Backing list of rows; the adapter is built on this same list, and later pages are appended
	 * to it on the UI thread.
	 */
	ArrayList<VodEntry> item;
	
	ArrayAdapter<VodEntry> TermAdapter;
	ProView mProView;
	
	
	String udid;
	
	/**
	 * Total entries reported by the server's count field; getView fetches another page only while
	 * this exceeds the rows held. It stays 10 if a response fails before that field is read.
	 */
	public int maxCount = 10;
	
	/**
	 * True from the start of a page fetch in getView until its rows are added on the UI thread.
	 */
	boolean isLoading = false;
	
	private Handler mHandler;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stores false under 3G_POPUP in the "3g" preferences before returning to MainActivity
		// with the left slide transition.
		CommonConstants cc = new CommonConstants();
		cc.is3GPopupOK = false;
		
		SharedPreferences prefs = this.getSharedPreferences("3g", MODE_PRIVATE);	

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("3G_POPUP", cc.is3GPopupOK);	

		editor.commit();

		
		Intent i = new Intent(this, MainActivity.class);

		startActivity(i);
		overridePendingTransition(R.anim.leftin, R.anim.leftout);

		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the shared context each time it returns to the foreground.
		CommonConstants.mContext = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Ends the analytics session opened in onCreate.
		tracker.stopSession();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        
        //GoogleAnalytics
        tracker = GoogleAnalyticsTracker.getInstance();
        // Opens an analytics session, records the button event and the /Android-VOD page view, and
        // sends them at once with dispatch.
        tracker.startNewSession("UA-XXXXXXXX-X", this);
			 
		tracker.trackEvent(
			     "Clicks",  // Category
			     "Button",  // Action
			     "clicked", // Label
			       77);       // Value

			tracker.setCustomVar(1, "Navigation Type", "Button click", 2);
			tracker.trackPageView("/Android-VOD");
			tracker.dispatch();
        
        LayoutInflater inflater = LayoutInflater.from(this);
        // The scroll container is the content view; the quick menu and the vod screen are inflated
        // separately and handed to it below as its two children.
        scrollView = (MyHorizontalScrollView)inflater.inflate(R.layout.horz_scroll_with_list_menu, null);
        setContentView(scrollView);
        mContext = this;
        
        quick = inflater.inflate(R.layout.vod_menu, null);
        vod = inflater.inflate(R.layout.vod_app, null);

    	ViewGroup tabBar = (ViewGroup)vod.findViewById(R.id.vod);
		Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface face = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		txt.setTextSize(38);
		txt.setTypeface(face);
		
		

		startAni = (ImageView) tabBar.findViewById(R.id.btn_quick_menu);

		btn_search = (ImageView) vod.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		// The top-left button scrolls the whole container to reveal or hide quick, rather than
		// running this activity's own btn_quick_menu animation.
		startAni.setOnClickListener(new ClickListenerForScrolling(scrollView, quick));
		
		// quick menu buttons
		for(int i=0; i<resId.length; i++) {
			quick.findViewById(resId[i]).setOnClickListener(this);
		}
		
		// Index 0 is the menu and index 1 is the screen scrolled to first, matching menuIdx 0 in
		// SizeCallbackForMenu, which narrows only child 0.
		View[] children = new View[] {quick, vod};
		int scrollToViewIdx = 1;
		scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(startAni), mContext);
		
		mHandler = new Handler();
		
		mProView = new ProView(this);
		// The progress view stays up until linkArrayAdapter dismisses it after the first page is
		// attached.
		mProView.show();
		
		TextView title = (TextView)findViewById(R.id.title_vod);
		title.setText(R.string.vod_group_title);
		TextView subTitle = (TextView)findViewById(R.id.title_sub_vod);
		subTitle.setText(R.string.lesson_group_sub_title);
		
		TelephonyManager mTelephonyMgr; 
		
		mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		// Device identifier sent with each play count in the item click handler.
		udid = mTelephonyMgr.getDeviceId();
		

		
		// The first page is fetched off the UI thread because ParseJSON blocks on the network.
		loadList().start();
    }
    
    
    Thread loadList() {
    	
    	return new Thread() {
    		public void run() {
    			item = new ArrayList<VodEntry>();
        		// Offset 0 requests the first page; its result becomes item before the adapter
        		// that wraps it is built.
        		item = ParseJSON(0);
    			// linkArrayAdapter touches views, so it is posted to the UI thread rather than
    			// called on this worker thread.
    			mHandler.post(new Runnable() {
					
					public void run() {
						linkArrayAdapter();
					}
				});
    		}
    	};
    }
    
    private void linkArrayAdapter() {

		// The adapter wraps item itself, so setDatalist can append later pages to it and call
		// notifyDataSetChanged.
		TermAdapter = new TermArrayAdapter(this,
				R.layout.vod_list_layout, 10,item);

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.WHITE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String MOVIE_URL;
				
				// A Korean setting plays from DefaultDataURL and any other language from
				// DefaultDataGlobalURL, each joined with the entry's relative fileUrl.
				if(CommonMethod.loadLanguage(mContext).equals("ko")) {
					MOVIE_URL = CommonConstants.DefaultDataURL + item.get(position).getFileUrl();
				} else {
					MOVIE_URL = CommonConstants.DefaultDataGlobalURL + item.get(position).getFileUrl();
				}
				
				// Reports the play with the entry's idx and the device id before starting the
				// player.
				CommonMethod.sendCountToServer(mContext, "Vod", String.valueOf(item.get(position).getIdx()), udid);
				
				Log.v("movie", "MOVIE_URL = " + MOVIE_URL);
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(MOVIE_URL);
				it.setDataAndType(uri, "video/*");
				startActivity(it);
				Log.v("uri", "uri = " + uri);
				
			}
		});
		listView.setAdapter(TermAdapter);
		// Dismisses the progress shown in onCreate even when the list came back empty.
		mProView.diss();
    }
    
    /**
     * Posts offset, a count of 10 and the data language to VodList.do, reads the whole reply, and
     * turns each element of its list array into a VodEntry. On a JSON or network error it logs the
     * error and returns the entries built so far, so the caller gets an empty or partial list
     * rather than an exception. It blocks on the network, which is why it is called from the
     * worker threads.
     */
    public ArrayList<VodEntry> ParseJSON(int offset) {
    	final String NODE_TREND = "list";

    	final String title = "title";
    	final String cover = "cover";
    	final String fileUrl = "fileUrl";
    	final String idx = "idx";

    	String subTitle = "subtitle";

    	ArrayList<VodEntry> mListData = new ArrayList<VodEntry>();
    	
    	try {
   		
    		StringBuilder sb = new StringBuilder();

    		HttpClient client = new DefaultHttpClient();
    		
            String postURL = CommonConstants.DefaultUrl +"VodList.do";
            HttpPost post = new HttpPost(postURL);
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            Log.v("offset", "offset = " + offset);
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            // count is fixed at 10, and getView divides by the same 10 to turn a row count into
            // offset; for example, after 20 rows offset 2 is sent.
            params.add(new BasicNameValuePair("count", String.valueOf(10)));
            params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));

            
            //POST 방식으로 넘기용. 한글깨짐을 방지하기위해 UTF-8로 지정
    		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
    		post.setEntity(ent);
    		
    		HttpResponse responsePOST = client.execute(post);

    		HttpEntity resEntity = responsePOST.getEntity();

    		InputStream content = resEntity.getContent();
    		
    		BufferedReader br = new BufferedReader(new InputStreamReader(content));
    		int readBytes = 0;
    		// Characters are read in chunks of up to 1M. A full chunk is appended whole and a
    		// shorter one char by char, so only the readBytes characters actually read go into sb.
    		char[] cbuf = new char[1024 * 1024];
    		int len = 1024 * 1024;
    		
    		while((readBytes = br.read(cbuf)) != -1) {
    			if(readBytes == len) {
    				sb.append(cbuf);
    			} else {
    				for(int j=0; j<readBytes; j++) {
    					sb.append(cbuf[j]);
    				}
    			}
    		}
    		content.close();
    		// The connection manager is shut down once the body is fully read; each call creates
    		// its own client.
    		client.getConnectionManager().shutdown();

    		Log.v("sb TEST", "sb  = " + sb.toString());
    		String jString = sb.toString();
    		JSONObject jsonObject = new JSONObject(jString);
    		
    		// The list node is read as a string and parsed again as an array.
    		JSONArray jArr = new JSONArray(jsonObject.getString(NODE_TREND));
    		
    		String title_arr[] = new String[jArr.length()]; 
    		String subTitle_arr[] = new String[jArr.length()]; 
    		String cover_url[] = new String[jArr.length()]; 
    		String fileUrl_arr[] = new String[jArr.length()]; 
    		int idx_arr[] = new int[jArr.length()];
    		int status_arr[] = new int[jArr.length()];
    		
    		// maxCount is updated before the entries are built, so a failure inside the loop still
    		// leaves the new total in place.
    		maxCount = jsonObject.getInt("count");
    		
    		Log.v("add3", "step1");
    		// A missing field in any element throws, and the entries added before it are still
    		// returned.
    		for(int i=0; i<jArr.length(); i++) {
    			
	    		VodEntry listdata = new VodEntry();
	    		
	    		idx_arr[i] = jArr.getJSONObject(i).getInt(idx);
	    		title_arr[i] = jArr.getJSONObject(i).getString(title);
	    		subTitle_arr[i] = jArr.getJSONObject(i).getString(subTitle);
	    		cover_url[i] = jArr.getJSONObject(i).getString(cover);
	    		fileUrl_arr[i] = jArr.getJSONObject(i).getString(fileUrl);
	    		
	    		listdata.setIdx(idx_arr[i]);
	    		listdata.setTitle(title_arr[i]);
	    		listdata.setSubTitle(subTitle_arr[i]);
	    		listdata.setCover(cover_url[i]);
	    		listdata.setFileUrl(fileUrl_arr[i]);
	    		mListData.add(listdata);
    		}
    		
    		
    	}
        catch (JSONException je) {
        	Log.e("jsonErr", "json error", je);
        }
        catch (Exception e) {
        	Log.e("execption", "no exist file", e);
        	
        }

    	return mListData;
    }
    
    /**
     * Fetches the page on the calling thread and appends it, on the UI thread, to the same list the
     * adapter holds, so notifyDataSetChanged there shows the new rows without building a new
     * adapter. isLoading is cleared once the rows are added.
     */
    public void setDatalist(int offset) {
		 
		 final ArrayList<VodEntry> _Datalist = ParseJSON(offset);
		 
		 mHandler.post(new Runnable() {
			
				public void run() {
					for(int i=0; i<_Datalist.size(); i++) {
						item.add(_Datalist.get(i));
					}
					TermAdapter.notifyDataSetChanged();
					isLoading = false;
				}
			});
		
    }
	 
    /**
     * Runs setDatalist on a new thread, then posts the progress dismissal. Both posts go to the
     * same handler, so the rows are added and isLoading is cleared before the progress view
     * closes.
     */
    Thread loadChangeList(final int offset) {
    	
    	return new Thread() {
    		public void run() {
        		setDatalist(offset);
    			mHandler.post(new Runnable() {
					
					public void run() {
						mProView.diss();
					}
				});
    		}
    	};	
	 }
    
    /**
     * Fades the panel in over 300 ms while sliding it horizontally into place from one panel-width
     * to the left; the true argument makes both animations share one interpolator.
     */
    public static void setLayoutAnim_slidedownfromtop(ViewGroup panel) {
    	AnimationSet set = new AnimationSet(true);
    	
    	Animation animation = new AlphaAnimation(0.0f, 1.0f);
    	animation.setDuration(300);
    	set.addAnimation(animation);
    	
    	Animation animation1 = new TranslateAnimation(
    			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    	animation1.setDuration(300);
    	set.addAnimation(animation1);
    	
    	panel.startAnimation(set);
    }
	
	/**
	 * Row adapter over the activity's item list that fills in the title, subtitle and cover image,
	 * and starts the next page fetch when the last row is drawn.
	 */
	private class TermArrayAdapter extends ArrayAdapter<VodEntry> {

		private ArrayList<VodEntry> items;
		private Context mContext;
		private int rsrc;
		
		public TermArrayAdapter(Context context, int rsrcId, int txtId,
				ArrayList<VodEntry> data) {
			super(context, rsrcId, txtId, data);
			items = data;
			rsrc = rsrcId;
			mContext = context;
		}

		/**
		 * Besides binding the row, drawing the last row while maxCount is above items.size() and
		 * no fetch is running sets isLoading, shows progress and requests offset (position+1)/10.
		 * For example, with 10 rows held, position 9 asks for offset 1.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled rows are reused; only a fresh row is inflated from the layout given at
			// construction.
			if (v == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(rsrc, null);
			}

			final VodEntry e = items.get(position);


			if (e != null) {
				TextView title = (TextView) v
						.findViewById(R.id.tv_maintext);
				
				title.setText(e.getTitle());
				TextView subTitle = (TextView) v.findViewById(R.id.tv_subtext);
				subTitle.setText(e.getSubTitle());


				// A cover of "-99" skips image loading for the row.
				if(!e.getCover().equals("-99")) {
					
					// The cover base URL follows the data language: "ko" uses DefaultDataURL, and
					// anything else uses DefaultDataGlobalURL.
					if(CommonMethod.loadLanguageForData(mContext).equals("ko")) {
						loadImage(
								CommonConstants.DefaultDataURL + e.getCover(),
								(ImageView) v.findViewById(R.id.iv_speaker))
								.start();
						
					} else {
						loadImage(
								CommonConstants.DefaultDataGlobalURL + e.getCover(),
								(ImageView) v.findViewById(R.id.iv_speaker))
								.start();
					}
				}
			}
			
			
			// last row shown: fetch the next page if more entries exist and none is being fetched
			if(items.size() == position + 1 && ((VodActivity)mContext).maxCount > items.size() && !((VodActivity)mContext).isLoading) {

				((VodActivity)mContext).isLoading = true;
				((VodActivity)mContext).mProView.show();
				((VodActivity)mContext).loadChangeList((position+1) / 10).start();
			}
			
			
			return v;
		}
		
		
		/**
		 * Returns an unstarted thread whose only work is to post the ImageLoader2 call, so the
		 * display call itself runs on the UI thread.
		 */
		Thread loadImage(final String photoUrl, final ImageView _ImageView) {
			return new Thread() {
				public void run() {
					mHandler.post(new Runnable() {		
						public void run() {
							ImageLoader2 mImageLoader = new ImageLoader2(mContext);
							
							mImageLoader.DisplayImage(photoUrl, (VodActivity)mContext, _ImageView);
						}
					});
				}
			};
		}
	
}
    
    public void initResource() {
    }
    
    
    
    /**
     * class holding left, top, right, bottom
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
     * scroll to 0 or menuWidth
     */
    static class ClickListenerForScrolling implements View.OnClickListener {

    	HorizontalScrollView scrollView;
    	View menu;
    	/**
    	 * Menu must NOT be out/shown to start with.
    	 */
    	boolean menuOut = false;

		
    	public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			// Width is measured at click time; scrolling to it puts the menu just off the left
			// edge.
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
			// The flag flips on every click, whether or not the previous scroll has finished, and
			// it is separate from the activity's own menuOut.
			menuOut = !menuOut;
		}
    }
    
    /**
     * Sizes the menu view so that the slide button stays visible beside it.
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
			// Adds 50 to the button's measured width; for example, a 60-pixel button gives 110,
			// and a 480-wide container then gets a 370-wide menu.
			btnWidth = btnSlide.getMeasuredWidth() + 50;
            System.out.println("btnWidth=" + btnWidth);
        }
		
		@Override
        public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if(idx==menuIdx) {
				dims[0] = w - btnWidth;
			}
        }
    }
    

    /**
     * Each navigation branch starts its target and finishes this activity, and btn_vod restarts
     * this screen from scratch; btn_search and btn_quick_menu leave it running.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.btn_home:
			// Same 3G_POPUP reset as onBackPressed, but without the slide transition.
			CommonConstants cc = new CommonConstants();
			cc.is3GPopupOK = false;
			
			SharedPreferences prefs = this.getSharedPreferences("3g", MODE_PRIVATE);	

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("3G_POPUP", cc.is3GPopupOK);	

			editor.commit();

        	Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
        	break;
        	
        case R.id.btn_term:
        	Intent term = new Intent(this,TermActivity.class);
        	startActivity(term);
        	finish();
        	break;
        	
        case R.id.btn_lesson:
        	Intent lesson = new Intent(this,LessonActivity.class);
        	startActivity(lesson);
        	finish();
        	break;
        	
        case R.id.btn_vod:
        	Intent vodIntent = new Intent(this,VodActivity.class);
        	startActivity(vodIntent);
        	finish();
        	break;
        	
        case R.id.btn_community:
        	Intent com = new Intent(this,CommunityActivity.class);
        	startActivity(com);
        	finish();
        	break;
        	
        case R.id.btn_setting:
        	
        	Intent goSetting = new Intent(this, SettingActivity.class);						  				
        	startActivity(goSetting); 
        	finish();
    		break;
    		
        case R.id.btn_wtf:
        	// Opens the external site in a browser and still finishes this activity.
        	Uri uri = Uri.parse("http://www.wtf.org");
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(intent);
        	finish();
        	break;
        	case R.id.btn_quick_menu:
	        	Log.v("QUICK", "QUICK");

	        	final int w = vod.getMeasuredWidth();
	        	final int h = vod.getMeasuredHeight();
	        	// The slide distance is 80% of the vod width; for example, 480 gives 384, so vod
	        	// ends at left 384 and right 864.
	        	final int left = (int) (vod.getMeasuredWidth() * 0.8);
	        	Animation anim;
	        	if(!menuOut) {
	        		anim = new TranslateAnimation(0, left, 0, 0);
		        	quick.setVisibility(View.VISIBLE);
	        		animParams.init(left, 0, left + w, h);
	        		
	        		// Shows each quick-menu control and re-registers this activity as its listener
	        		// before sliding open.
	        		for(int j=0; j < resId.length; j++) {
	        			findViewById(resId[j]).setVisibility(View.VISIBLE);
	        			findViewById(resId[j]).setOnClickListener(this);
	        		}
	        		
	        	} else {
	        		// Closing slides back by the same distance and restores the vod bounds to 0
	        		// through w.
	        		anim = new TranslateAnimation(0, -left, 0, 0);
	        		animParams.init(0, 0, w, h);
	        	}
	        	
	        	anim.setDuration(300);
	        	anim.setAnimationListener(this);
	        	// The listener is this activity, so onAnimationEnd applies animParams once the 300
	        	// ms slide ends.
	        	vod.startAnimation(anim);
        		break;
        	
        	case R.id.btn_search:
				{					
					Intent search = new Intent(this, SearchActivity.class);
					// CLEAR_TOP brings an existing SearchActivity forward and drops the activities
					// above it, instead of stacking another.
					search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(search);
				}
        		
        		break;
        }
    }
    
    

	void layoutQuick(boolean menuOut) {
		System.out.println("layout [" + animParams.left + "," + animParams.top + "," + animParams.right + "," + animParams.bottom + "]");

		// A TranslateAnimation moves only the drawing, so vod is laid out at the stored bounds to
		// stay where the animation left it.
		vod.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The flag flips at the end rather than on click, so a tap during the 300 ms slide still
		// reads the old state; quick is hidden only once the close finishes.
		menuOut = !menuOut;
		if(!menuOut) {
			quick.setVisibility(View.INVISIBLE);
		}
		layoutQuick(menuOut);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
