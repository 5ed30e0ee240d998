/*
 * Shows one group's term entries as a list that is paged from the server, lets the user re-order
 * it, open an entry and play its sound clip. onResume starts a fresh list and adapter, then
 * loadList runs ParseJSON on a worker thread and posts the rows and adapter refresh back to the UI
 * thread through mHandler. When the adapter draws the last row and the server's count is larger,
 * getView starts the next page itself. A speaker tap goes through downloadFile, which plays a clip
 * already on disk through startMediaPlayer or starts a download thread. The static TermAdapter,
 * item, isLoading, maxCount and mMediaPlayer are shared by these paths, and onClick's behaviour
 * depends on STATUS_STEP.
 */
package com.skplanet.taekwondo.term;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.ProView;
import com.skplanet.taekwondo.util.SearchActivity;
import com.skplanet.taekwondo.util.SoundFileData;
import com.skplanet.taekwondo.util.SoundFileDownload;
import com.skplanet.taekwondo.util.StreamingMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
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
 * The activity is its own click listener for the header and quick-menu buttons and its own
 * completion listener for every clip it plays.
 */
public class TermSubActivity extends Activity implements OnClickListener, OnCompletionListener {

	private ImageView btn_search, btn_scrap, btn_abc;
	/**
	 * The three quick-menu buttons; onClick makes all of them visible and gonePopup hides all of
	 * them.
	 */
	private int[] resId = {R.id.btn_sub_menu_sel, R.id.btn_abc, R.id.btn_scrap};
	/**
	 * Rows loaded so far. onResume replaces it with a new empty list, loadList appends pages to
	 * it, SortList sorts it in place and sortListByIsScraped reads it without changing it.
	 */
	ArrayList<TermSubEntry> item;
	
	/**
	 * The adapter on screen: linkArrayAdapter and the scrap and sort views each set it when they
	 * install theirs, so loadList and onCompletion refresh the list that is shown.
	 */
	static ArrayAdapter<TermSubEntry> TermAdapter;
	ProView mProView;

	private StreamingMediaPlayer audioStreamer = null;

	public Context mContext;
	
	ArrayList<TermSubEntry> abc_item;
	
	/**
	 * index is the group id from the intent, or -1 when the extra is missing, and is sent as
	 * groupid. STATUS_STEP is 0 while the quick menu is closed and STATUS_QUICK while it is open.
	 */
	private int index, mWindowSize, STATUS_STEP;
	private static int STATUS_QUICK = 1, STATUS_SEARCH = 2;
	
	/**
	 * positionNumber records the row whose speaker was tapped last. maxCount starts at 25 and is
	 * overwritten with the server's "count" by each ParseJSON call; getView compares it with the
	 * loaded size to decide on paging.
	 */
	public int positionNumber = 0, maxCount = 25;
	private int[][] itemIdx;
	/**
	 * isScraped is true while the scrap-first view is shown, and it is passed on to
	 * TermContentActivity as "isScrap".
	 */
	private boolean isABC, isScraped, isStarClicked;
	private int count = 0;
	/**
	 * Connect and read timeout, in milliseconds, for the server check in downloadFile.
	 */
	final static int DEFAULT_TIMEOUT = 30000;
	
	/**
	 * At most one clip player is held; it is null when nothing plays, and startMediaPlayer
	 * releases the old one before making a new one.
	 */
	MediaPlayer mMediaPlayer;
	SoundFileData fd;
	
	private CommonMethod cm;
	
	/**
	 * Created during activity construction on the main thread, so runnables that worker threads
	 * post here run on the UI thread.
	 */
	public Handler mHandler = new Handler();
	
	private boolean mOrder = true;
	/**
	 * True from the moment a page load is posted until its rows are in; it blocks the back key and
	 * stops getView from starting another page.
	 */
	private boolean isLoading = false;

	/**
	 * Text from the intent's "title" extra, shown as the subtitle by initResourceByLng.
	 */
	private String subTitleText = "";
	
	/**
	 * Releasing here stops a clip as soon as the activity leaves the foreground.
	 */
	@Override
    protected void onPause() {
    	releaseMediaPlayer();
    	super.onPause();
    }
	
	@Override
    protected void onDestroy() {
    	releaseMediaPlayer();
    	super.onDestroy();
    }
	
	/**
	 * The back key is ignored while a page loads. Otherwise the activity closes and "3G_POPUP" is
	 * stored as true in the private "3g" preferences; commit writes it synchronously.
	 */
	@Override
    public void onBackPressed() {
		if(!isLoading) {
			super.onBackPressed();
			CommonConstants cc = new CommonConstants();
			cm = new CommonMethod();
			cc.is3GPopupOK = true;
			SharedPreferences prefs = getSharedPreferences("3g", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("3G_POPUP", cc.is3GPopupOK);
			editor.commit();
		}
    }
	
	/**
	 * Reads the intent extras and wires the header buttons; loading the list is left to onResume,
	 * so it runs again on every return to this screen.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.termsub);
        		
        itemIdx = new int[100][100];
        
		Intent i = getIntent();
		mContext = this;
		isABC = true; //isABC true:abc, false:list
		isScraped = false; // isScraped true:scrap, false:abc setting.
		// A value of 0 selects the normal drawables and any other value selects the x2 drawables,
		// in every place that checks it.
		mWindowSize = CommonMethod.getDiviceWindowSize(mContext);
		subTitleText = i.getStringExtra("title");
		index = getIntent().getIntExtra("index", -1);
		
		//Font set
		Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface face = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		float fontSize = 38.F;
		
		txt.setTextSize(fontSize);
		txt.setTypeface(face);
				
        ImageView btnStartAni = (ImageView)findViewById(R.id.btn_sub_menu_nor);
		ImageView btnBackUp = (ImageView)findViewById(R.id.btn_quick_menu);
		
		btn_search = (ImageView)findViewById(R.id.btn_search);
		btn_scrap = (ImageView)findViewById(R.id.btn_scrap);
		btn_abc = (ImageView)findViewById(R.id.btn_abc);
		
		btnStartAni.setOnClickListener(this);
		btnBackUp.setOnClickListener(this);
		
		btn_scrap.setOnClickListener(this);
		btn_abc.setOnClickListener(this);	
		btn_search.setOnClickListener(this);
		Log.v("pyu","dfasf");
		// Must exist before onResume, because linkArrayAdapter and loadList show and dismiss it.
		mProView = new ProView(mContext);
    }

	
	/**
	 * Each resume starts from an empty list and page 0, so scrap changes made in the content
	 * screen show after returning. The order matters: item must exist before linkArrayAdapter
	 * binds it, and TermAdapter must be set before loadList's posted runnable calls
	 * notifyDataSetChanged.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        CommonConstants.mContext = this;
        item = new ArrayList<TermSubEntry>();
        initResourceByLng();
        linkArrayAdapter();
        
        loadList(0).start();
	}
     
	private void initResourceByLng() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.term_group_title);
		((TextView)findViewById(R.id.tv_subtitle)).setText(subTitleText);
	}

	/**
	 * Returns an unstarted thread; the progress view is shown before the blocking POST and
	 * dismissed after it, both on the UI thread.
	 */
	Thread sendScrapData(final int idx){
		return new Thread(){
			public void run(){
				mHandler.post(new Runnable(){
	            	public void run(){
	            		mProView.show();
	            	}
	            });
				sendScrapDataToServer(idx);
				
				mHandler.post(new Runnable(){
	            	public void run(){
	            		mProView.diss();
	            	}
	            });
			}
		};	
	}
	
	/**
	 * The progress view and isLoading are set before the thread is returned, so they take effect
	 * even before the caller starts it. The rows go to the list that was shown when the load
	 * began, not to one that a later onResume put in its place.
	 */
	Thread loadList(final int offset){
		// Keeping this reference ties the load to the list current at call time.
		final ArrayList<TermSubEntry> _item = item;
		mHandler.post(new Runnable(){
        	public void run(){
        		isLoading = true;
        		mProView.show();
        	}
        });
		return new Thread(){
			public void run(){
				// Network work runs on the worker thread; the rows and view changes are posted back
				// to the UI thread.
				final ArrayList<TermSubEntry> _Datalist = ParseJSON(offset);
				mHandler.post(new Runnable(){
	            	public void run(){
	            		// Rows are appended in server order after those already loaded.
	            		for(int i = 0 ; i<_Datalist.size() ; i++){
	            			_item.add(_Datalist.get(i));
	            		}
	            		TermAdapter.notifyDataSetChanged();
	            		// The scrap-first view is rebuilt with the new rows while it shows, and once
	            		// after CommonConstants.isScrap was set, which is cleared before sorting.
	            		if(CommonConstants.isScrap == true || isScraped) {
	        				CommonConstants.isScrap = false;
	        				sortListByIsScraped();
	        			}
	            	}
	            });
				// Posted after the row runnable on the same handler, so it runs after the rows are
				// in; only then is isLoading cleared and paging allowed again.
				mHandler.post(new Runnable(){
	            	public void run(){
	            		mProView.diss();
	            		isLoading = false;
	            		TermAdapter.notifyDataSetChanged();
	            	}
	            });
			}
		};
	}
	
	
	/**
	 * Default view: the adapter wraps item itself, so rows that loadList appends show after each
	 * refresh. A tap shows the row's red line, and 50 ms later hides it and opens
	 * TermContentActivity with the entry's scrap flag, idx, group id and the current isScraped.
	 */
	private void linkArrayAdapter(){
		TermAdapter = new TermArrayAdapter(this, R.layout.subterm_list_layout, 10,item);
		ListView listView = (ListView)findViewById(R.id.list);
		
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.WHITE);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	final ImageView redView = (ImageView) view.findViewById(R.id.iv_redline);
            	redView.setVisibility(View.VISIBLE);
            	
            	final Intent goSub = new Intent(TermSubActivity.this, TermContentActivity.class);
            	// The position is looked up in item, which matches the rows on screen because this
            	// adapter shows item directly.
            	goSub.putExtra("scrap", item.get(position).getScrap());
            	goSub.putExtra("index", item.get(position).getIdx());
            	goSub.putExtra("isScrap", isScraped);
            	goSub.putExtra("groupid", item.get(position).getGroupId());
            	goSub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	mHandler.postDelayed(new Runnable(){
	                   public void run(){
	                		redView.setVisibility(View.INVISIBLE);
	                    	startActivity(goSub);
	                	}
	                }, 50);
            }
     });		
		listView.setAdapter(TermAdapter);
		
		// Dismissed through the handler, so it runs after anything already queued there.
		mHandler.post(new Runnable(){
        	public void run(){
        		mProView.diss();
        	}
        });
	}
	
	 /**
	  * Installs a new adapter over the given list. The tap handler reads that same list, so
	  * positions follow the sorted order; unlike the default view, it passes no group id.
	  */
	 private void setArrayList(final ArrayList<TermSubEntry> ScrapedItem){ //for scrap
		 final ArrayList<TermSubEntry> _ArrayList = ScrapedItem;
		 for(int i =0; i<ScrapedItem.size();i++){
			 Log.v("ScrapedItem","ScrapedItem "+i+ " = "+ScrapedItem.get(i).getTitle());
		 }
		 // From here TermAdapter shows this copy; rows that loadList later appends go to item
		 // only, which is why loadList rebuilds this view while isScraped is set.
		 TermAdapter = new TermArrayAdapter(this, R.layout.subterm_list_layout,10, _ArrayList);
		 ListView listView = (ListView)findViewById(R.id.list);
		 	listView.setBackgroundColor(Color.WHITE);
			listView.setCacheColorHint(Color.WHITE);
			listView.setOnItemClickListener(new OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		            	final ImageView redView = (ImageView) view.findViewById(R.id.iv_redline);
		            	redView.setVisibility(View.VISIBLE);
		            	
		            	final Intent goSub = new Intent(TermSubActivity.this, TermContentActivity.class);
		            	goSub.putExtra("scrap", _ArrayList.get(position).getScrap());
		            	goSub.putExtra("index", _ArrayList.get(position).getIdx());
		            	goSub.putExtra("isScrap", isScraped);
		            	goSub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                	mHandler.postDelayed(new Runnable(){
	                	   public void run(){
	                	   		redView.setVisibility(View.INVISIBLE);
		                    	startActivity(goSub);
		                	}
		                }, 50);
		            }
			 });
			
		listView.setAdapter(TermAdapter);
	 }
	 
	 /**
	  * Stable partition of item: entries whose scrap is "Y" come first, and each group keeps the
	  * order it had in item. Example: A(N), B(Y), C(N), D(Y) gives B, D, A, C. item is left as it
	  * was.
	  */
	 private void sortListByIsScraped(){
		 	ArrayList<TermSubEntry> scrapedItems = new ArrayList<TermSubEntry>();
		 	ArrayList<TermSubEntry> notScrapedItems= new ArrayList<TermSubEntry>();
		 	ArrayList<TermSubEntry> tmpST = new ArrayList<TermSubEntry>();
			ArrayList<TermSubEntry> SortedItem = new ArrayList<TermSubEntry>();
			ArrayList<TermSubEntry> _item = item;
						
			for(int i = 0; i<_item.size(); i++){
				if(_item.get(i).getScrap().equals("Y")){
					scrapedItems.add(_item.get(i));
				} else {
					notScrapedItems.add(_item.get(i));
				}
				
			}
			for(int i = 0; i<scrapedItems.size(); i++){
				SortedItem.add(scrapedItems.get(i));				
			}
			for(int i = 0; i<notScrapedItems.size(); i++){
				SortedItem.add(notScrapedItems.get(i));
				Log.v("scrapdata","SortedItem" + i+ " = "+SortedItem.get(i).getTitle());
			}
						
		setArrayList(SortedItem);
	 }
	
	 /**
	  * Both branches sort item in place with the same TermSubEntry(true) comparator, so the result
	  * does not depend on isABC, and the default view's order changes too.
	  */
	 private void SortList(){
		if(isABC == true) {
				Collections.sort(item, new TermSubEntry(true));
		} else {
			Collections.sort(item, new TermSubEntry(true));
		}
		
		// The text view id passed to the adapter is not read by the overridden getView, which
		// builds each row itself.
		TermAdapter = new TermArrayAdapter(this, R.layout.subterm_list_layout,5, item);
		
		ListView listView = (ListView)findViewById(R.id.list);
		
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.WHITE);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	final ImageView redView = (ImageView) view.findViewById(R.id.iv_redline);
            	redView.setVisibility(View.VISIBLE);
            	
            	final Intent goSub = new Intent(TermSubActivity.this, TermContentActivity.class);
            	// The position is looked up in item, which has just been sorted, so it matches the
            	// rows this adapter shows.
            	goSub.putExtra("scrap", item.get(position).getScrap());
            	goSub.putExtra("index", item.get(position).getIdx());
            	goSub.putExtra("isScrap", isScraped);
            	goSub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	mHandler.postDelayed(new Runnable(){
	                   public void run(){
	                		redView.setVisibility(View.INVISIBLE);
	                    	startActivity(goSub);
	                	}
	                }, 50);
            }
     });
	
		listView.setAdapter(TermAdapter);
	}
	
	/**
	 * Blocking POST of the stored Facebook id and the entry idx to DictionaryScrap.do. The reply
	 * is only logged, and every exception is logged and swallowed, so the caller cannot tell
	 * whether it worked.
	 */
	public void sendScrapDataToServer(int idx) {
		try {
			StringBuilder sb = new StringBuilder();
			HttpClient httpClient = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl+"DictionaryScrap.do";
			HttpPost httpPost = new HttpPost(postURL);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));
			
			params.add(new BasicNameValuePair("idx", String.valueOf(idx)));

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
	    	
	    	httpPost.setEntity(ent);
	    	HttpResponse responsePOST = httpClient.execute(httpPost);
	    	HttpEntity resEntity = responsePOST.getEntity();
	    	InputStream content = resEntity.getContent();
    		BufferedReader br = new BufferedReader(new InputStreamReader(content));
    		// Reads up to 1M chars at a time. A full buffer is appended whole; a shorter read
    		// appends only its first resultSize chars. For example, a read of 300 chars appends
    		// indices 0 to 299.
    		int bufferSize = 1024*1024;
    		char[] readBuf = new char[bufferSize];
    		int resultSize = 0;
    		
    		while((resultSize = br.read(readBuf)) != -1) {
                if(resultSize == bufferSize) {
                	sb.append(readBuf);
                } else {
                    for(int i=0; i < resultSize; i++) {
                    	sb.append(readBuf[i]);
                    }    
                }
            }
    		br.close();
    		httpClient.getConnectionManager().shutdown();
    		Log.v("SCRAP_DATA", "SCRAP_RETURN_DATA = "+sb.toString());
		} catch (Exception e) {
			Log.e("execption", "no exist file", e);
		}
		
	}
	
	/**
	 * Blocking request for one page of the group's entries, run on loadList's worker thread. On
	 * any network or JSON error it returns the rows parsed so far, often none, so loadList then
	 * adds nothing. Its side effect is to set maxCount.
	 */
	public ArrayList<TermSubEntry> ParseJSON(int offset) {
		ArrayList<TermSubEntry> mListData = new ArrayList<TermSubEntry>();
		try {
			StringBuilder sb = new StringBuilder();
			HttpClient httpClient = new DefaultHttpClient();
			String postURL = CommonConstants.DefaultUrl+"DictionaryList.do";
			Log.v("lng", "CommonMethod.loadLanguageForData(getApplicationContext()) = "+CommonMethod.loadLanguageForData(getApplicationContext()));
			HttpPost httpPost = new HttpPost(postURL);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// loadList passes a page number here, not a row count, and the page size is fixed at
			// 25.
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			params.add(new BasicNameValuePair("count", String.valueOf(25)));
			params.add(new BasicNameValuePair("groupid", String.valueOf(index)));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));

			// The user's id is sent only with a valid Facebook session, so the scrap flags depend
			// on being logged in.
			if(CommonMethod.isloadFacebookSessionValid(mContext)) {
				params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));
			}
			
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
	    	
	    	httpPost.setEntity(ent);
	    	HttpResponse responsePOST = httpClient.execute(httpPost);
	    	HttpEntity resEntity = responsePOST.getEntity();
	    	InputStream content = resEntity.getContent();
    		BufferedReader br = new BufferedReader(new InputStreamReader(content));
    		int bufferSize = 1024*1024;
    		char[] readBuf = new char[bufferSize];
    		int resultSize = 0;
    		
    		while((resultSize = br.read(readBuf)) != -1) {
                if(resultSize == bufferSize) {
                	sb.append(readBuf);
                } else {
                    for(int i=0; i < resultSize; i++) {
                    	sb.append(readBuf[i]);
                    }    
                }
            }
    		br.close();
    		httpClient.getConnectionManager().shutdown();
    		Log.v("sb TEST", "sb  = "+sb.toString());
    		String jString = sb.toString();
    		// The reply must be an object with a "list" of entries and an integer "count" giving
    		// the total number of entries for the group.
    		JSONObject jsonObject = new JSONObject(jString);
    		JSONArray jArr = new JSONArray(jsonObject.getString("list"));
    		// Written on this worker thread and read by getView on the UI thread.
    		maxCount = jsonObject.getInt("count");
    		String[] title = new String[jArr.length()];
    		String[] filename = new String[jArr.length()];
    		String[] scrap = new String[jArr.length()];
    		String[] kor = new String[jArr.length()];
    		String[] ss = new String[jArr.length()];
    		int[] groupId = new int[jArr.length()];
    		int[] idx = new int[jArr.length()];
    		Log.v("add3","step1");
    		// Each entry needs groupid, idx, title, filename, scrap and subtitle. A missing key
    		// throws, which ends the loop and keeps only the entries added before it.
    		for(int i = 0; i < jArr.length(); i++) {
    			TermSubEntry listdata = new TermSubEntry();
    			groupId[i] = jArr.getJSONObject(i).getInt("groupid");
    			idx[i] = jArr.getJSONObject(i).getInt("idx");
    			title[i] = jArr.getJSONObject(i).getString("title");
    			filename[i] = jArr.getJSONObject(i).getString("filename");
    			scrap[i] = jArr.getJSONObject(i).getString("scrap");
    			// The "subtitle" value is stored as the entry's kor text.
    			kor[i] = jArr.getJSONObject(i).getString("subtitle");
    			
    			listdata.setGroupId(groupId[i]);
    			listdata.setIdx(idx[i]);
    			listdata.setTitle(title[i]);
    			listdata.setFilename(filename[i]);
    			listdata.setScrap(scrap[i]);
    			listdata.setKor(kor[i]);
    			
    			Log.v("itemCount", " "+idx[i]);
    			mListData.add(listdata);
    		}
		} catch (JSONException je) {
			Log.e("jsonErr", "json error", je);
		} catch (Exception e) {
			Log.e("execption", "no exist file", e);
		}
		return mListData;
	}
	
	/**
	 * Draws rows from the list it was built with, which may be item or a sorted copy, and inflates
	 * rsrc only when there is no view to recycle.
	 */
	private class TermArrayAdapter extends ArrayAdapter<TermSubEntry> {

        private ArrayList<TermSubEntry> items;
        private int rsrc;
        private Context mContext;

        public TermArrayAdapter(Context ctx, int rsrcId, int txtId, ArrayList<TermSubEntry> data) {            
            super(ctx, rsrcId, txtId, data);
            items = data;
            rsrc = rsrcId;
            mContext = ctx;
        }
        
        /**
         * Paging example: with 25 rows loaded and maxCount 60, drawing position 24 sets isLoading
         * and starts loadList((24+1)/25), which is page 1; at 50 rows, position 49 starts page 2;
         * once the size reaches maxCount, no more loads start.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                        
            View v = convertView; 
            
            // A recycled convertView is reused, so every field set below must be set on every
            // call, or old values would show.
            if (v == null) {
                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
                v = li.inflate(rsrc, null);
                       }

            final TermSubEntry e = items.get(position);
            // count counts getView calls and is only logged.
            Log.v("itemCount","count  = "+count+ "  e.getIdx()  = "+e.getIdx() +"  position  =  "+position);
            count++;
            if (e != null) {
            	((RelativeLayout) v.findViewById(R.id.community)).setBackgroundResource(position == 0? R.drawable.ge_bg_list1 : R.drawable.ge_bg_list2);
                
                ((ImageView)v.findViewById(R.id.iv_star)).setImageResource(e.getScrap().equals("Y") ? R.drawable.ge_icon_star_sel : R.drawable.ge_icon_star_nor);
            	
            	((TextView)v.findViewById(R.id.tv_maintext)).setText(e.getTitle());
            	((TextView)v.findViewById(R.id.tv_subtext)).setText(e.getKor());
            	((TextView)v.findViewById(R.id.tv_subtext2)).setText(e.getEng());
            	
            	((ImageView)v.findViewById(R.id.iv_speaker)).setImageResource(R.drawable.ge_icon_sound);
            	Log.v("getScrap","getScrap() = "+e.getScrap());
            }
                        
            ((TextView)v.findViewById(R.id.tv_subtext2)).setSingleLine(true);
            
            // A new listener is made on each bind and captures this position and entry, so a
            // recycled row's speaker plays the entry it shows now.
            OnClickListener listener = new OnClickListener() {
        		@Override
        		public void onClick(View v) {

        			positionNumber = position;
                	((ImageView)v.findViewById(R.id.iv_speaker)).setImageResource(
                			mWindowSize==0 ? R.drawable.tm_icon_sound_pre : R.drawable.x2_tm_icon_sound_pre);
                	
                	
           			// Both branches release any current player and fetch or play the tapped
           			// entry's file; releaseMediaPlayer does nothing when the player is null.
           			if(mMediaPlayer == null) {
           				try {
           					releaseMediaPlayer();
		       				Log.v("error_log", "e.getIdx() = "+e.getIdx());
		    				downloadFile(e.getFilename());
		       			} catch (IOException e1) {
							e1.printStackTrace();
						}
           			} else {
           				Log.v("mediap", "mMediaPlayer = "+mMediaPlayer.toString());
           				releaseMediaPlayer();
           				try {
           					downloadFile(e.getFilename());
		       			} catch (IOException e1) {
							e1.printStackTrace();
						}
           			}
           			
        		}
        	};
        	
        	((RelativeLayout) v.findViewById(R.id.rl_speaker)).setOnClickListener(listener);
            
           	// last row reached, more items on the server and no page loading: load the next page
           	if(items.size() == (position+1) && ((TermSubActivity)mContext).maxCount > items.size()
           			&& !((TermSubActivity)mContext).isLoading){
           		((TermSubActivity)mContext).isLoading = true;
           		((TermSubActivity)mContext).loadList((position+1)/25).start();
           	}
           	
            return v;
        }

	}
	
	/**
	 * 300 ms enter effect: fades from transparent to opaque while sliding in from one own width to
	 * the right.
	 */
	public static void setLayoutAnim_rightIn(ViewGroup panel) {
	    AnimationSet set = new AnimationSet(true);

	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(300);
	    set.addAnimation(animation);

	    animation = new TranslateAnimation(
	           Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
	            0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	            0.0f
	           );
	    animation.setDuration(300);
	    set.addAnimation(animation);

	    panel.startAnimation(set);
	}
	
	/**
	 * 300 ms exit effect: slides from its place to one own width to the right, with the same
	 * transparent-to-opaque fade as rightIn.
	 */
	public static void setLayoutAnim_rightOut(ViewGroup panel) {
	    AnimationSet set = new AnimationSet(true);

	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(300);
	    set.addAnimation(animation);

	    animation = new TranslateAnimation(
	           Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	            1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	            0.0f
	           );
	    animation.setDuration(300);
	    set.addAnimation(animation);

	    panel.startAnimation(set);
	}
	
	/**
	 * Hides the menu buttons and background and sets STATUS_STEP back to 0, so the next click is
	 * handled as on the closed header.
	 */
	public void gonePopup() {
		RelativeLayout aniLayout = (RelativeLayout)findViewById(R.id.quick_background);

		for(int j=0; j<resId.length; j++) {
			findViewById(resId[j]).setVisibility(View.INVISIBLE);
		}
		aniLayout.setVisibility(View.INVISIBLE);
		setLayoutAnim_rightOut(aniLayout);
		STATUS_STEP = 0;
	}
	
	/**
	 * The click is handled by the current STATUS_STEP. While closed, only the sub-menu, quick-menu
	 * and search buttons act; while open, only the menu-close, scrap, abc and quick-menu buttons
	 * act. Any other id is ignored.
	 */
	@Override
	public void onClick(View v) {		
		if(STATUS_STEP == 0) { //closed
			switch(v.getId()) {
			case R.id.btn_sub_menu_nor:	{
				RelativeLayout aniLayout = (RelativeLayout)findViewById(R.id.quick_background);
				
				for(int j=0; j<resId.length; j++) {
					findViewById(resId[j]).setVisibility(View.VISIBLE);
					 findViewById(resId[j]).setOnClickListener(this);
					findViewById(resId[j]).bringToFront();
				}
				aniLayout.setVisibility(View.VISIBLE);
				setLayoutAnim_rightIn(aniLayout);
				STATUS_STEP = STATUS_QUICK;
				} break;

			case R.id.btn_quick_menu:
				finish();
				break;
				
			case R.id.btn_search: {
				Intent searchIntent = new Intent(TermSubActivity.this, SearchActivity.class);
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(searchIntent);
				} break;
			}
		}
		else if(STATUS_STEP == STATUS_QUICK) { //open
			switch(v.getId()) {
			case R.id.btn_sub_menu_sel:	{
				gonePopup();
				} break;

			case R.id.btn_scrap: {
				// First press shows the scrap-first view; a second press re-sorts item with
				// SortList and returns to a normal view, because isScraped is cleared.
				if(!isScraped){
					btn_scrap.setBackgroundResource(
						(mWindowSize ==0)?R.drawable.tm_btn_subscrap_sel : R.drawable.x2_tm_btn_subscrap_sel);
						btn_abc.setBackgroundResource(
								(mWindowSize ==0)? R.drawable.tm_btn_subabc_nor : R.drawable.x2_tm_btn_subabc_nor);
					sortListByIsScraped();
					isABC = false; mOrder = false;
					isScraped = true;
				} else {
					btn_scrap.setBackgroundResource(
							(mWindowSize ==0)? R.drawable.tm_btn_subscrap_nor : R.drawable.x2_tm_btn_subscrap_nor);
					btn_abc.setBackgroundResource(
							(mWindowSize ==0)? R.drawable.tm_btn_subabc_sel : R.drawable.x2_tm_btn_subabc_sel);
					if(isABC == true){
						isABC = false;
						SortList();
					} else {
						SortList();
					}
					Log.v("sort","btn_scrap 2 :: isABC = "+isABC +" isScrap = "+isScraped);
					isScraped = false;
				}

				// The popup closes 150 ms after the choice.
				mHandler.postDelayed(new Runnable(){
                	public void run(){
                		gonePopup();
                	}
                }, 150);}
				break;
				
			// Both branches call SortList and toggle isABC. The second branch also clears
			// isScraped, which leaves the scrap-first view.
			case R.id.btn_abc: {
				if(isABC == true) {
					btn_abc.setBackgroundResource(R.drawable.tm_btn_subabc_sel);
					SortList();
					isABC = false;
					Log.v("sort","btn_abc 1 :: isABC = "+isABC +" isScrap = "+isScraped);
				} else {
					btn_abc.setBackgroundResource(R.drawable.tm_btn_subabc_sel);
					btn_scrap.setBackgroundResource(R.drawable.tm_btn_subscrap_nor);
					SortList();
					isABC = true;
					isScraped = false;
					Log.v("sort","btn_abc 2 :: isABC = "+isABC +" isScrap = "+isScraped);
				}

				mHandler.postDelayed(new Runnable(){
                	public void run(){
                		gonePopup();
                	}
                }, 150);
			} break;
			
			case R.id.btn_quick_menu: {
				finish();
				} break;
			}
		}
	}
	
	
	/**
	 * Returns an unstarted thread that runs the SoundFileDownload constructor with the given data,
	 * index and 1.
	 */
	Thread downLoadFileThread(final SoundFileData fd,final int idx){
		return new Thread(){
			public void run(){
				new SoundFileDownload(fd, mContext, idx,1);
			}
		};	
	}
	
	/**
	 * The local name is the text after the last "/": "a/b/c.mp3" gives "c.mp3", and a path with no
	 * "/" gives the whole string, because lastIndexOf returns -1 and adding 1 makes 0. The base
	 * URL is the domestic one only when the language is "ko". A file already under
	 * DefaultPath/video plays at once.
	 */
	public void downloadFile(String _filename) throws IOException {
		String _urlPath = _filename;
		String _fileName = _urlPath.substring(_urlPath.lastIndexOf("/") + 1, _urlPath.length());
		fd = new SoundFileData();
		if(CommonMethod.loadLanguage(mContext).equals("ko")){
			fd.setFileDownURL(CommonConstants.DefaultDataURL + _urlPath);
		} else {
			fd.setFileDownURL(CommonConstants.DefaultDataGlobalURL + _urlPath);
		}
		fd.setFileName(_fileName);
		fd.setFilePath("video");
		
		File path = new File(CommonConstants.DefaultPath + "/"+fd.getFilePath()+"/"+fd.getFileName());
		
		Log.v("path","path 1 = "+CommonConstants.DefaultPath + "/"+fd.getFilePath()+"/"+fd.getFileName());
		
		if(path.exists()==true) { //이미 다운로드 받은 파일은 다시 다운로드하지 않고 바로 재생.
        	startMediaPlayer(0, fd);
		} else {
			// The server is tried off the UI thread, and the download starts once it answered.
			final SoundFileData _fd = fd;
			// The connection check runs on its own thread with 30 s timeouts; only when it
			// connects is the download thread started. A failure is only printed.
			new Thread(){
				public void run(){
					try {
						URL url = new URL(_fd.getFileDownURL());
						URLConnection conn = url.openConnection();
						conn.setConnectTimeout(DEFAULT_TIMEOUT);
						conn.setReadTimeout(DEFAULT_TIMEOUT);
						conn.connect();
						((HttpURLConnection) conn).disconnect();
						downLoadFileThread(_fd, 0).start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Replaces any current player with a prepared one for the SoundFileData's local file. When
	 * preparation fails nothing plays; otherwise onCompletion is called when the clip ends.
	 */
	public void startMediaPlayer(int filepath, SoundFileData fd){
		
		releaseMediaPlayer();
		mMediaPlayer = getMediaPlayer(fd);
		if(mMediaPlayer == null) {
			return;
		}
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.seekTo(0);
		mMediaPlayer.setLooping(false);
		mMediaPlayer.start();
	}
	
	/**
	 * After this call mMediaPlayer is always null, whether or not stop() succeeded.
	 */
	public void releaseMediaPlayer(){
		if(mMediaPlayer != null){
			try {
				Log.v("release","MediaPlayer = "+mMediaPlayer);
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
				// stop() throws for a player that is not playing or prepared; it is released anyway.
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
	
	/**
	 * Errors are only logged; when the clip cannot be set or prepared the player is released and
	 * null is returned.
	 */
	public MediaPlayer getMediaPlayer(SoundFileData fd){
		MediaPlayer _MediaPlayer = new MediaPlayer();
		
		try {
			Log.v("path","get Media player path = "+CommonConstants.DefaultPath + "/"+fd.getFilePath()+"/"+fd.getFileName());
			// The path is built the same way as the exists check in downloadFile, so the check and
			// the playback refer to the same file.
			_MediaPlayer.setDataSource(CommonConstants.DefaultPath + "/"+fd.getFilePath()+"/"+fd.getFileName());
			_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			_MediaPlayer.prepare();
			return _MediaPlayer;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.v("test sound","getMediaPlayer 2 ");
		
		_MediaPlayer.release();
		return null;
	}
	
	/**
	 * The refresh makes getView rebind the rows, which sets the speaker back to ge_icon_sound
	 * after the tap set the pressed icon; the finished player is then released.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) { //MediaPlayer
		mHandler.post(new Runnable(){
        	public void run(){
        		Log.v("MediaPlayer1","MediaPlayer onCompletion");
        		TermAdapter.notifyDataSetChanged();
        	}
        });

		releaseMediaPlayer();
	}
}
