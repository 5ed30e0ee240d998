/*
 * Runs a search screen: the typed word is posted to the server's Search.do, and the JSON reply is
 * turned into term, lesson and video rows of SearchEntry. MultiAdapter shows these rows in one
 * list, with a header layout at the start of each section. Network work runs on worker threads and
 * list updates go back to the UI thread through mHandler; a further page is fetched when the last
 * loaded row is drawn. Each search that returns rows stores its word in a SQLite table, which
 * feeds autocomplete suggestions. Lesson rows can be played if already unpacked on storage, or
 * downloaded after a free-space check and confirmation dialogs that set flags in checkList.
 */
package com.skplanet.taekwondo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.lesson.LessonSubActivity;
import com.skplanet.taekwondo.lesson.VodPlayer;
import com.skplanet.taekwondo.term.TermContentActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener{

	/**
	 * iv_x closes the screen and iv_cancel empties the search box; onClick handles both.
	 */
	private ImageView iv_x, iv_cancel;
	private AutoCompleteTextView input;
	/**
	 * Rebuilt by linkArrayAdapter for each new search. It holds the same list object as mDatalist,
	 * so rows appended to mDatalist appear after notifyDataSetChanged.
	 */
	MultiAdapter mAdapter;
	public ProView mProView;
	/**
	 * Rows of the current search in reply order: terms, then lessons, then videos. loadList
	 * replaces this list and setDataThread appends to it.
	 */
	ArrayList<SearchEntry> mDatalist;
	public Context mContext;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from worker threads run on
	 * the UI thread.
	 */
	Handler mHandler;
	/**
	 * Total rows the server reports for the word, which getRetrieveData sets to the sum of the
	 * three section counts. getView stops paging once mDatalist reaches it; the 10 only holds
	 * until the first reply.
	 */
	public int maxCount=10;
	/**
	 * True from the moment getView asks for the next page until its rows are added, so the page
	 * is asked for once. The download rows have their own isLoading in checkList.
	 */
	boolean isPageLoading = false;
	private SearchDataHelper openHelper;
	private static int SEARCH_STEP_01 = 0;
	private static int SEARCH_STEP_02 = 1;
	private static int SEARCH_STEP_03 = 2;
	private int SEARCH_STEP = 0;
	Timer mTimer;
	TimerClass mTimerClass;
	/**
	 * Download state per lesson row, looked up by checkIdx or i. Code here only sets flags on
	 * existing entries, so an entry must exist at that index before downloadFile or a dialog uses
	 * it.
	 */
	public ArrayList<DownLoadCheckSearch> checkList = new ArrayList<DownLoadCheckSearch> (); 
	
	/**
	 * Item chosen in DialogExistfileDownload and DialogSelectPause. Each dialog resets its own
	 * field to 0 so that it matches the preselected first item.
	 */
	int existFocusedNumber=0,focusedNumber=0; 
	/**
	 * Set by each downloadFile call. DialogSelectPause deletes the file this names, not a file
	 * passed to it.
	 */
	private FileData fd;
	
	/**
	 * Countdown read by TimerClass: each tick while it is above zero lowers it by one, and the
	 * tick that brings it to zero starts a search.
	 */
	int dcr_count;
	
	/**
	 * StatFs keeps the figures from when it was built unless restat() is called, so downloadFile
	 * calls restat() before it reads the free space.
	 */
	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	
	/**
	 * Free bytes on external storage, refreshed by downloadFile just before the size check.
	 */
	long bytesAvailable;
	
	/**
	 * Screen width from onCreate; a lesson row's progress bar is this width times the download
	 * rate.
	 */
	private int full_w;
	
	/**
	 * Section totals from the last reply: terms, lessons and videos. getView puts the lesson
	 * header at position maxCount1 and the video header at maxCount1+maxCount2, so 3 terms and 2
	 * lessons put the headers at 0, 3 and 5.
	 */
	int maxCount1, maxCount2, maxCount3;
	
	/**
	 * Cancels both the Timer and its task and drops the references; does nothing when no timer is
	 * running.
	 */
	private void PatterntimerRelese(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
			
			if(mTimerClass!=null){
				mTimerClass.cancel();
				mTimerClass=null;
			}
		}
	}
	
	/**
	 * Releases any running timer first, so only one TimerClass ticks at a time, then runs it after
	 * 100 ms and every 1000 ms after that.
	 */
	private void PatterntimerStart() {
		PatterntimerRelese();
		mTimer = new Timer();
		mTimerClass = new TimerClass();
		mTimer.schedule(mTimerClass, 100, 1000);
	}
	
	/**
	 * Publishes this activity in CommonConstants.mContext and restarts the timer whenever the
	 * screen returns. onPause stops the timer, so ticks happen only while the screen is in front.
	 */
	protected void onResume() {
		super.onResume();
		CommonConstants.mContext=this;
		PatterntimerStart();
	}
	
	protected void onPause() {
		super.onPause();
		PatterntimerRelese();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.serch);
		
		mContext=this;
		mHandler=new Handler();
		iv_x=(ImageView)findViewById(R.id.iv_x);
		iv_cancel=(ImageView)findViewById(R.id.iv_cancel);
		input = (AutoCompleteTextView) findViewById(R.id.input);
		
		iv_x.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
		// Shown for the duration of every list load and hidden when the rows are in place.
		mProView = new ProView(mContext);
		
		openHelper = new SearchDataHelper(this);
		
		SEARCH_STEP = SEARCH_STEP_01;
		
		full_w=CommonMethod.getDiviceWindowSizeReturnWidth(mContext);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				boolean enterkey = false;
				// This fires for the Done action or an Enter key, and event is null for IME
				// actions, hence the null check. Empty input returns false so the event is not
				// consumed. An Enter key comes down and up; only the down searches.
				if(actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){
					if(input.getText().length() > 0){
						enterkey = true;
						if(event != null && event.getAction() != KeyEvent.ACTION_DOWN) return enterkey;
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(input.getWindowToken(), 0);	
							mHandler.post(new Runnable(){
							public void run(){
								mProView.show();		
							}
							});
							// The fetch runs on the thread that loadList returns, so the editor
							// callback returns at once.
							loadList().start();					
					}
				}
				return enterkey;
			}
		});
		// Fills the autocomplete from words stored by earlier searches; openHelper must be created
		// before this call.
		getRetriveDataC();
	}

	/**
	 * iv_cancel only empties the text: the current list and mDatalist stay as they are.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.iv_x) {
			finish();
		} else if (v.getId() == R.id.iv_cancel) {
			input.setText(null);
		}
	}
	
	/**
	 * This replaces mDatalist with page 0 of the current word on a worker thread, then rebuilds
	 * the adapter and hides the progress view on the UI thread through mHandler.
	 */
	Thread loadList() {
		return new Thread() {
			public void run() {
				// getRetrieveData catches its own errors and returns an empty or partly filled
				// list, so the posted block always runs and the progress view is always hidden.
				mDatalist = getRetrieveData(0);
				mHandler.post ( new Runnable( ) {
					public void run ( ) {
						// Touches the ListView, so it has to run on the UI thread, hence the post.
						linkArrayAdapter ( );				
						mProView.diss();
					}
				});
			}
		};
	}
	
	/**
	 * Flags for one download row, written by downloadFile and the dialogs. r_idx is the mDatalist
	 * position that DialogFileDownloadEnd reads back.
	 */
	public class DownLoadCheckSearch{
		public boolean isAdd;
		public int r_idx;
		public boolean isDelete;
		public boolean isLoading;
	}
	
	/**
	 * Decides what to do with lesson row idx. If its unpacked folder exists, it plays it;
	 * otherwise it checks free space against the server's file size and opens one of three
	 * dialogs. The connection is made on the calling thread, and IOException from it goes to the
	 * caller.
	 */
	public void downloadFile(int checkIdx, int idx, int groupId, String title) throws IOException{
		
		String _urlPath = mDatalist.get(idx).getLessonFilename();
		// Keeps the last path segment, e.g. "/a/b/lesson1.mp4" gives "lesson1.mp4". The name must
		// contain a dot, or the substring calls that cut off the extension throw.
		String _fileName = _urlPath.substring(_urlPath.lastIndexOf("/") + 1, _urlPath.length());
		
		Log.v("test","_fileName.substring = " + _fileName);
		fd=new FileData();
		fd.setFileDownURL(CommonConstants.DefaultUrl+_urlPath);
		fd.setFileName(_fileName);
		fd.setFilePath("video");
		fd.setDownLoadComplete(false);
		// The unpacked folder is the file name without its extension, e.g.
		// DefaultPath/video/lesson1.
		File path = new File(CommonConstants.DefaultPath + "/" + fd.getFilePath() + "/" + fd.getFileName().substring(0, fd.getFileName().lastIndexOf(".")));
		// Already unpacked: the row is marked done, its bar hidden, and VodPlayer gets the path
		// relative to DefaultPath, "video/lesson1", with no network call.
		if(path.isDirectory()){
			checkList.get(checkIdx).isAdd = true;
			mDatalist.get(idx).setLessonShowProBar(false);		
			Intent goSub = new Intent(SearchActivity.this, VodPlayer.class);
			goSub.putExtra("path", fd.getFilePath() + "/" + _fileName.substring(0, _fileName.lastIndexOf(".")));
			goSub.putExtra("idx", groupId);
			goSub.putExtra("title", title);
			goSub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(goSub);
		} else {				
			stat.restat(Environment.getExternalStorageDirectory().getPath());
			// Both factors are cast to long before multiplying; e.g. 1,000,000 free blocks of 4096
			// bytes is 4,096,000,000, which would overflow an int.
			bytesAvailable  = (long)stat.getFreeBlocks() * (long)stat.getBlockSize();
			URL url;
			long remains;
			url = new URL(fd.getFileDownURL());
			// Connects only to read the Content-Length header and then closes; the file itself is
			// fetched by FileDownload.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(DEFAULT_TIMEOUT);
			conn.setReadTimeout(DEFAULT_TIMEOUT);
			conn.connect();
			remains = conn.getContentLength();
			conn.disconnect();
			// Asks for twice the file size free, e.g. a 300 MB file needs 600 MB. If the server
			// sends no length, getContentLength returns -1, so the bound is -2 and the check
			// passes.
			if(bytesAvailable < 2*remains){
				checkList.get(checkIdx).isAdd = true;
				checkList.get(checkIdx).isLoading = true;
				DialogCheckSDCARD(idx);
			}else{
				String filePath = CommonConstants.DefaultPath + "/" + fd.getFilePath() + "/";
				File file = new File(filePath + fd.getFileName());
				// A file under the full name is left from an earlier download, so the user is
				// offered to continue or delete it.
				if(file.exists()){
					DialogExistfileDownload(checkIdx, idx, fd, title);
				}else{					
					DialogfileDownload(checkIdx, idx, fd, title);
				}
			}
		}
	}
	/**
	 * 30,000 ms, used for both the connect and the read timeout in downloadFile.
	 */
	static final int DEFAULT_TIMEOUT = 1000 * 30;
	
	/**
	 * Wraps the current mDatalist in a new adapter and attaches it, along with a click handler
	 * that reads mDatalist by position.
	 */
	private void linkArrayAdapter() {
		mAdapter = new MultiAdapter(this, mDatalist);				
		ListView		listView = (ListView) findViewById(R.id.list);
		listView.setBackgroundColor(Color.WHITE);
		// The cache hint matches the white background so scrolling does not flash another colour.
		listView.setCacheColorHint(Color.WHITE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Terms open TermContentActivity. Lessons open LessonSubActivity only with a valid
				// Facebook session, and the login screen otherwise. Clicks on rows of other types
				// do nothing.
				if(mDatalist.get(position).getType() == 0){
					Intent goSub = new Intent(SearchActivity.this, TermContentActivity.class);
					goSub.putExtra("index", mDatalist.get(position).getTermIdx());
					goSub.putExtra("scrap", mDatalist.get(position).getTermScrap());
					goSub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(goSub);
				}else if(mDatalist.get(position).getType() == 1 ){
					if(CommonMethod.isloadFacebookSessionValid(mContext)){
						int groupid = mDatalist.get(position).getLessonGroupid();
						Intent i = new Intent(SearchActivity.this, LessonSubActivity.class);
						i.putExtra("groupid", groupid);
						startActivity(i);						
					}else{
						Intent intent = new Intent(SearchActivity.this, FacebookLoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		listView.setAdapter(mAdapter);
	}
	
	/**
	 * Loads the page at offset on this thread, then appends it to mDatalist and refreshes the list
	 * on the UI thread. Here offset is a page number, not a row index.
	 */
	Thread setDataThread(final int offset) {
		return new Thread() {
			public void run() {
				mHandler.post(new Runnable(){
					public void run(){
						mProView.show();		
					}
					});
				// Fetches on this worker thread; the show is posted first so the progress view is
				// up while the request runs.
				final ArrayList<SearchEntry> _Datalist = getRetrieveData(offset);
				mHandler.post(new Runnable(){
					public void run(){
						// Appending to mDatalist also grows the adapter, since both hold the same
						// list.
						for (int i = 0; i < _Datalist.size(); i++) 
							mDatalist.add(_Datalist.get(i));
						// Cleared only after the rows are added, so a redraw of the old last row
						// cannot ask for the same page again.
						isPageLoading = false;
						mAdapter.notifyDataSetChanged();
						mProView.diss();		
					}
				});
			}
		};
	}

	/**
	 * One row per SearchEntry; the row type is the entry's type, which picks both layout and
	 * binding.
	 */
	public class MultiAdapter extends BaseAdapter {
		LayoutInflater 			miInflater;
		ArrayList<SearchEntry> 	data;
		Context mContext;
		String DEFAULT_PATH;
		
		public MultiAdapter ( Context context, ArrayList<SearchEntry> 
		data ) {
			miInflater = ( LayoutInflater )context.getSystemService (
					Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			mContext = context;
			DEFAULT_PATH = CommonConstants.DefaultPath + "/video/";
		}
		
		public int getCount ( ) {
			return data.size ( );
		}

		public Object getItem ( int position ) {
			return data.get ( position );
		}

		public long getItemId ( int position ) {
			return position;
		}

		/**
		 * The value must stay within 0 to 3 to fit getViewTypeCount.
		 */
		public int getItemViewType ( int position ) {
			return data.get ( position ).getType ( );
		}

		public int getViewTypeCount ( ) {
			return 4;
		}

		/**
		 * Inflates a fresh view on each call and ignores convertView, so every field of the row is
		 * set anew each time.
		 */
		public View getView ( final int position, View convertView,
							  ViewGroup parent ) {
			View			view;
			int				res   = 0;
			boolean 			isFiles = false;
			switch ( data.get ( position ).getType ( ) ) {
				// Position 0 is the first term, so it gets the header layout.
				case 0:	if(position == 0 ){
							res = R.layout.search_list_layout;
						}else{
							res = R.layout.subterm_list_layout;
						}
						break;
				case 1:
					// The first lesson sits at maxCount1 when all terms are loaded, so that row
					// gets the lesson header.
					if(position == maxCount1 ){
						Log.v("position" , "position = " + position);
						res = R.layout.search_lesson_list_layout; 
					}else{
						res = R.layout.sublesson_list_layout;		
					}
					break;
				case 2:
					if(position == (maxCount1+maxCount2) ){
						res = R.layout.search_vod_list_layout;
					}else{
						res = R.layout.vod_list_layout;					
					}
					break;
				case 3:
					res = R.layout.search_list_layout;
					break;
			}


			view = miInflater.inflate ( res, parent, false );
			
			final SearchEntry e = data.get ( position );
			switch( data.get ( position ).getType ( ) ) {
				// The star shows selected only when getTermScrap is exactly "Y".
				case 0:
					((ImageView)view.findViewById(R.id.iv_star)).setImageResource((e.getTermScrap().equals("Y")) ? R.drawable.ge_icon_star_sel :R.drawable.ge_icon_star_nor);
					((TextView)view.findViewById(R.id.tv_maintext)).setText(e.getTermTitle());
					((TextView)view.findViewById(R.id.tv_subtext)).setText(e.getTermKor());
					((ImageView)view.findViewById(R.id.iv_speaker)).setImageResource(R.drawable.ge_icon_sound);
					
					break;
				case 1:
					// The price text is replaced by one of three status strings: the full file
					// exists, the folder named without the extension exists, or neither exists.
					String dirName = e.getLessonFilename();	
					dirName = dirName.substring(dirName.lastIndexOf("/") + 1, dirName.length());
					File path = new File(DEFAULT_PATH + dirName);
					if (path.exists()) {
						isFiles =true;
						e.setLessonPrice(getResources().getString(R.string.lesson_progress_status_download));
					} else {
						File path1 = new File(DEFAULT_PATH + dirName.substring(0, dirName.lastIndexOf(".")));
						if(path1.isDirectory()){
							e.setLessonPrice(getResources().getString(R.string.lesson_progress_status_play));
						}else{
							e.setLessonPrice(getResources().getString(R.string.lesson_progress_status_free));
						}
					}
					
					// The bar scales with the rate: at 0.25 the top margin is (1-0.25)*36 = 27,
					// the height is 9 and the width is a quarter of full_w.
					if(isFiles || e.isLessonShowProBar()){
						Log.v("test1","full_w = "+full_w);
						Log.v("test1","params.width = "+(e.getLessonf_rate() * full_w));
						ImageView iv=(ImageView)view.findViewById(R.id.iv_bot_probar);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iv.getLayoutParams();
						params.topMargin=(int)((1.0f-e.getLessonf_rate())*36.0f);
						params.height = (int)(36.0f*e.getLessonf_rate());
						params.width= (int)(e.getLessonf_rate() * full_w);
						iv.setLayoutParams(params);
					}
					
					((RelativeLayout)view.findViewById(R.id.layout_probar)).setVisibility((e.isLessonShowProBar())? View.VISIBLE:View.INVISIBLE);
					Log.v("lesson", "e.getLessonTitle() = "+ e.getLessonTitle());
					Log.v("lesson", "e.getLessonSubTitle() = "+ e.getLessonSubTitle());
					
					((TextView)view.findViewById(R.id.tv_maintext)).setText(e.getLessonTitle());
					((TextView)view.findViewById(R.id.tv_subtext)).setText(e.getLessonSubTitle());					
					
					if(e.getLessonPlaytime()==null){
						Log.v("LIST", "PLAY TIME NULL");
					}else{
						Log.v("LIST", "PLAY TIME = " +""+e.getLessonPlaytime());
					}
					((TextView)view.findViewById(R.id.tv_timer)).setText(e.getLessonPlaytime());
					((TextView)view.findViewById(R.id.tv_free)).setText(e.getLessonPrice());
					((ImageView)view.findViewById(R.id.iv_speaker)).setImageResource(R.drawable.ls_img_sub_kkang);
				
					// A cover of "-99" keeps the default image set above. Otherwise the base URL
					// depends on whether the data language is "ko".
					if(!e.getLessonCover().equals("-99")){

						if (CommonMethod.loadLanguageForData(mContext).equals("ko")){
							loadImage(CommonConstants.DefaultDataURL+e.getLessonCover(), (ImageView)view.findViewById(R.id.iv_speaker)).start();
						}else{
							loadImage(CommonConstants.DefaultDataGlobalURL+e.getLessonCover(), (ImageView)view.findViewById(R.id.iv_speaker)).start();
						}
					}
				break;
					case 2:
						((TextView)view.findViewById(R.id.tv_maintext)).setText(e.getVodTitle());
						((TextView)view.findViewById(R.id.tv_subtext)).setText(e.getVodSubTitle());
						
						((ImageView)view.findViewById(R.id.iv_speaker)).setImageResource(R.drawable.ls_img_sub_kryeo);
					// As for lessons, a cover of "-99" keeps the default image; video covers
					// always use DefaultUrl.
					if(!e.getVodCover().equals("-99")){
						loadImage(CommonConstants.DefaultUrl+e.getVodCover(), (ImageView)view.findViewById(R.id.iv_speaker)).start();	
					}
					break;
			}
			// Load the next page when the last loaded row is shown
			if(mDatalist.size()==position+1) {
				if(maxCount>mDatalist.size() && !isPageLoading){
					isPageLoading = true;
					setDataThread(((position+1)/10)).start();
				}
			}
			return view;
		}		
		
		/**
		 * The thread only posts, so ImageLoader2 is built and DisplayImage runs on the UI thread,
		 * with a new loader for each image.
		 */
		Thread loadImage( final String photoUrl, final ImageView _ImageView) {
			return new Thread() {
				public void run() {	
					mHandler.post(new Runnable(){
						public void run(){
							ImageLoader2 mImageLoader = new ImageLoader2(mContext);
							mImageLoader.DisplayImage(photoUrl, (SearchActivity)mContext, _ImageView);			
						}
					});
				}
			};
		}		
	}
	
	/**
	 * Blocking POST for one page of the word now in the box, so it is called from worker threads.
	 * It returns the new rows only, and updates maxCount and the section counts as a side effect.
	 */
	public ArrayList<SearchEntry> getRetrieveData(int offset){
		ArrayList<SearchEntry> mListData = new ArrayList<SearchEntry>();
		try{
			boolean isValidData = false;
			String word = input.getText().toString();
			StringBuilder sb=new StringBuilder();				
			HttpClient client=new DefaultHttpClient();						
			String postURL=CommonConstants.DefaultUrl+"Search.do";
			HttpPost post=new HttpPost(postURL);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The caller's page number goes out as "offset"; the page size is fixed at 10.
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));		
			params.add(new BasicNameValuePair("count", String.valueOf(10)));		
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(getApplicationContext())));
			params.add(new BasicNameValuePair("search", String.valueOf(word)));
			UrlEncodedFormEntity ent=new UrlEncodedFormEntity(params,"UTF-8");			
			post.setEntity(ent);
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			InputStream content = resEntity.getContent();			
			BufferedReader br=new BufferedReader(new InputStreamReader(content));
			int bufferSize = 1048576;
			char[] readBuf = new char[bufferSize];
			int resultSize = 0;
			// A full buffer is appended whole; a shorter read is appended char by char so that
			// stale chars left from the previous read are not added.
			while (true) {
				resultSize = br.read(readBuf);
				if (resultSize == -1) 
					break; 
				else if (resultSize == bufferSize) 
					sb.append(readBuf);
				 else 
					 for(int i = 0; i < resultSize; i++) 
					 	sb.append(readBuf[i]);
			}
			content.close();
			// Shutting down the connection manager releases the client's connections.
			client.getConnectionManager().shutdown();
			
			Log.v("sb TEST","GetData  = "+  sb.toString());
			
			String jString = sb.toString();
			
			JSONObject jsonObject = new JSONObject(jString);
			
			String result=String.valueOf(jsonObject.getInt("result"));
			Log.v("result","result = "+result);
			
			// A result of -1 means no hits. The toast is posted because this runs off the UI
			// thread, and an empty list comes back with maxCount unchanged.
			if(result.equals("-1")){
				mHandler.post(new Runnable(){
					public void run(){
						Toast.makeText(mContext, R.string.no_search_result, Toast.LENGTH_SHORT).show();
					}
				});
				return mListData;
			}
			
			JSONObject jsonTerm = new JSONObject(jsonObject.getString("term"));
			JSONObject jsonLesson = new JSONObject(jsonObject.getString("lesson"));		
			JSONObject jsonVod = new JSONObject(jsonObject.getString("vod"));

			// Totals for the whole search, not for this page, which is why paging compares them
			// against mDatalist's size.
			maxCount1 = jsonTerm.getInt("count");
			maxCount2 = jsonLesson.getInt("count");
			maxCount3 = jsonVod.getInt("count");
			maxCount = maxCount1 + maxCount2 + maxCount3;

			JSONArray jArrTerm = new JSONArray(jsonTerm.getString("list"));
			for (int i=0; i < jArrTerm.length(); i++) {		
				SearchEntry searchDataItem = new SearchEntry();
				searchDataItem.setType(0);
				searchDataItem.setTermTitle(jArrTerm.getJSONObject(i).getString("title"));
				searchDataItem.setTermFilename(jArrTerm.getJSONObject(i).getString("filename"));
				searchDataItem.setTermKor(jArrTerm.getJSONObject(i).getString("subtitle"));
				searchDataItem.setTermIdx(jArrTerm.getJSONObject(i).getInt("idx"));
				searchDataItem.setTermGroupid(jArrTerm.getJSONObject(i).getInt("groupid"));
				mListData.add(searchDataItem);
				isValidData = true;
			}		
			JSONArray jArrLesson = new JSONArray(jsonLesson.getString("list"));
			for (int i=0; i < jArrLesson.length(); i++) {		
				SearchEntry searchDataItem = new SearchEntry();
				searchDataItem.setType(1);
				searchDataItem.setLessonTitle(jArrLesson.getJSONObject(i).getString("title"));
				searchDataItem.setLessonSubTitle(jArrLesson.getJSONObject(i).getString("subtitle"));
				searchDataItem.setLessonFilename(jArrLesson.getJSONObject(i).getString("filename"));
				searchDataItem.setLessonPrice(jArrLesson.getJSONObject(i).getString("price"));
				searchDataItem.setLessonCover(jArrLesson.getJSONObject(i).getString("cover"));			
				searchDataItem.setLessonPaid(jArrLesson.getJSONObject(i).getString("paid"));
				searchDataItem.setLessonPlaytime(jArrLesson.getJSONObject(i).getString("playtime"));
				searchDataItem.setLessonIdx(jArrLesson.getJSONObject(i).getInt("idx"));
				searchDataItem.setLessonGroupid(jArrLesson.getJSONObject(i).getInt("groupid"));
				searchDataItem.setLessonShowProBar(false);
				mListData.add(searchDataItem);
				isValidData = true;
			}
			JSONArray jArrVod = new JSONArray(jsonVod.getString("list"));
			for (int i=0; i < jArrVod.length(); i++) {		
				SearchEntry searchDataItem = new SearchEntry();
				searchDataItem.setType(2);
				searchDataItem.setVodTitle(jArrVod.getJSONObject(i).getString("title"));
				searchDataItem.setVodSubTitle(jArrVod.getJSONObject(i).getString("subtitle"));
				searchDataItem.setVodCover(jArrVod.getJSONObject(i).getString("cover"));
				searchDataItem.setVodIdx(jArrVod.getJSONObject(i).getInt("idx"));
				searchDataItem.setVodGroupid(jArrVod.getJSONObject(i).getInt("groupid"));
				mListData.add(searchDataItem);
				isValidData = true;
			}	
			// The word is saved only when the reply held at least one row. Later pages call this
			// too, so each page with rows adds another copy.
			if(isValidData) putRetriveData(word);
				
		}catch(JSONException je){
			Log.e("jsonErr", "json error", je);
		}catch(Exception e){
			Log.e("execption", "no exist file", e);
		}
		
		return mListData;
	}
	
	/**
	 * Opens the database, adds the word as a new title row in table "test" and closes it again,
	 * without checking for duplicates.
	 */
	public void putRetriveData(String word){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("title", word);
		db.insert("test", null, row);
		db.close();
	}

	/**
	 * Differs from getRetriveDataC only in the removal loop run before the adapter is built;
	 * onCreate calls getRetriveDataC.
	 */
	public void getNewRetriveData(){
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT title FROM test", null);
		List<Object> temp = new ArrayList<Object>();

		while (cursor.moveToNext()) 
		temp.add(cursor.getString(cursor.getColumnIndexOrThrow("title")));

		Log.v("newdata", "temp's size = " + temp.size());

		for(int i=0;i<temp.size()-1;i++){
			temp.remove(i);
		}

		for(int i=0;i<temp.size();i++){
			Log.v("newdata", "temp[" + i + "]= "+temp.get(i).toString());
		}

		cursor.close();
		openHelper.close();
		String[] data = new String[temp.size()];
		for(int i=0; i<temp.size(); i++){
			data[i] = temp.get(i).toString();
			Log.v("DATA", "data["+i+"] = " + data[i]);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, data);
		input.setAdapter(adapter);
		
	}
	
	/**
	 * Reads every stored title, duplicates included, into an ArrayAdapter that becomes the
	 * autocomplete list of the search box.
	 */
	public void getRetriveDataC(){
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT title FROM test", null);
		List<Object> temp = new ArrayList<Object>();

		while (cursor.moveToNext()) 
		temp.add(cursor.getString(cursor.getColumnIndexOrThrow("title")));

		Log.v("newdata", "temp's size = " + temp.size());

		for(int i=0;i<temp.size();i++){
			Log.v("newdata", "temp[" + i + "]= "+temp.get(i).toString());
		}

		cursor.close();
		// Closing the helper is allowed because a later getWritableDatabase call opens the
		// database again.
		openHelper.close();
		String[] data = new String[temp.size()];
		for(int i=0; i<temp.size(); i++){
			data[i] = temp.get(i).toString();
			Log.v("DATA", "data["+i+"] = " + data[i]);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, data);
		input.setAdapter(adapter);
		
	}
	

	
	/**
	 * Not cancelable: the user must choose to open system settings or dismiss.
	 */
	private void DialogCheckSDCARD(final int idx){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(SearchActivity.this);
		alt_bld.setMessage("'"+mDatalist.get(idx).getLessonTitle()+"' "+getResources().getString(R.string.lesson_download_sdcardcheck)).setCancelable(false).setPositiveButton(R.string.lesson_download_sdcardcheck_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			} 
		}).setNegativeButton(R.string.lesson_download_sdcardcheck_no, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {dialog.dismiss();}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.lesson_download_dialog_title);
		alert.show();
	}
	
	/**
	 * Reads the mDatalist position from checkList entry i, then offers to open the lesson now or
	 * later.
	 */
	public void DialogFileDownloadEnd(final int i){
		final int idx=checkList.get(i).r_idx;
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(SearchActivity.this);
		alt_bld.setMessage("'"+mDatalist.get(idx).getLessonTitle()+"' "+getResources().getString(R.string.lesson_download_enddialog_message)).setCancelable(false).setPositiveButton(R.string.lesson_download_enddialog_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		    	try {
		    		// Runs downloadFile again with the same entry, so it takes whichever branch
		    		// matches the files now on storage.
		    		downloadFile(i, idx, mDatalist.get(idx).getLessonGroupid(), mDatalist.get(idx).getLessonTitle());
				} catch (IOException e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable(){
					public void run(){
						mAdapter.notifyDataSetChanged();						
					}
				});
			} 
		}).setNegativeButton(R.string.lesson_download_enddialog_later, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {dialog.dismiss();}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.lesson_download_enddialog_title);
		alert.show();
	}
	
	/**
	 * Confirms a fresh download. On yes, the three flags are cleared before the download thread
	 * starts; on no, the row is marked done and its bar reset to 0.
	 */
	private void DialogfileDownload(final int checkIdx, final int idx, final FileData fd, final String title){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(SearchActivity.this);
		alt_bld.setMessage("'"+mDatalist.get(idx).getLessonTitle()+"' "+getResources().getString(R.string.lesson_download_dialog_message)).setCancelable(false).setPositiveButton(R.string.intro_check_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mHandler.post(new Runnable(){ 
					public void run(){
						mDatalist.get(idx).setLessonShowProBar(true);	
						mAdapter.notifyDataSetChanged();
					}
				});
				checkList.get(checkIdx).isDelete = false;
				checkList.get(checkIdx).isLoading = false;
				checkList.get(checkIdx).isAdd = false;
				downLoadFileThread(fd, idx, title).start();
			} 
		}).setNegativeButton(getResources().getString(R.string.intro_check_dialog_no), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				checkList.get(checkIdx).isAdd = true;
				mHandler.post(new Runnable(){
					public void run(){
						mDatalist.get(idx).setLessonShowProBar(false);
						mDatalist.get(idx).setLessonf_rate(0.0f);		
						mAdapter.notifyDataSetChanged();
					}
				});
				dialog.dismiss();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.lesson_download_dialog_title);
		alert.show();
	}
	
	/**
	 * Offers to continue or delete a partial file. Choosing continue does the same as the yes of
	 * DialogfileDownload.
	 */
	private void DialogExistfileDownload(final int checkIdx, final int idx, final FileData fd, final String title){
		final String[] items = new String[]{getResources().getString(R.string.lesson_download_pause_continue), getResources().getString(R.string.lesson_download_pause_cancel)};
		// Reset so a plain yes without touching the list means continue, matching the preselected
		// item.
		existFocusedNumber = 0;  
		AlertDialog.Builder ab = new AlertDialog.Builder(SearchActivity.this);
		ab.setTitle("");
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
					case 0: existFocusedNumber = 0; break;
					case 1:	existFocusedNumber = 1; break;
				}
			}
		}).setPositiveButton(R.string.dialog_click_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (existFocusedNumber) {
					case 0: 
						checkList.get(checkIdx).isDelete = false;
						checkList.get(checkIdx).isLoading = false;
						checkList.get(checkIdx).isAdd = false;
						downLoadFileThread(fd, idx, title).start();
						mHandler.post(new Runnable(){
							public void run(){
								mDatalist.get(idx).setLessonShowProBar(true);	
								mAdapter.notifyDataSetChanged();
							}	
						});		
						dialog.dismiss();
						break;
					// Deletes the partial file, marks the row done, and clears its bar and rate.
					case 1:
						checkList.get(checkIdx).isAdd = true;
						checkList.get(checkIdx).isLoading = true;
						String filePath = CommonConstants.DefaultPath+"/"+fd.getFilePath()+"/";
						File file = new File(filePath+fd.getFileName());
						file.delete();
						mHandler.post(new Runnable(){
							public void run(){
								mDatalist.get(idx).setLessonShowProBar(false);
								mDatalist.get(idx).setLessonf_rate(0.0f);
								mAdapter.notifyDataSetChanged();
							}
						});
						dialog.dismiss();
						break;
				}
			}
		  }).setNegativeButton(R.string.dialog_click_no, new DialogInterface.OnClickListener() { 
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	dialog.dismiss();
			    } 
		  }); 
		ab.show(); // 다이얼로그 박스 표시
	}
	
	/**
	 * Offers to stop or to cancel a running download for entry i and row idx. Both set isAdd and
	 * isLoading; only cancel sets isDelete, resets the bar and deletes the file.
	 */
	private void DialogSelectPause(final int i, final int idx){
		final String[] items = new String[]{getResources().getString(R.string.lesson_download_pause_stop), getResources().getString(R.string.lesson_download_pause_cancel)};
		focusedNumber = 0; 
		AlertDialog.Builder ab = new AlertDialog.Builder(SearchActivity.this);
		ab.setTitle("");
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
					case 0: focusedNumber = 0; break;
					case 1: focusedNumber = 1; break;
				}
			}
		}).setPositiveButton(R.string.dialog_click_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (focusedNumber) {
					case 0:
						checkList.get(i).isDelete = false;
						checkList.get(i).isLoading = true;
						checkList.get(i).isAdd = true;
						mHandler.post(new Runnable(){
							public void run(){
								mAdapter.notifyDataSetChanged();
							}	
						});	
						dialog.dismiss();
						break;
					case 1:
						checkList.get(i).isDelete = true;
						checkList.get(i).isAdd = true;
						checkList.get(i).isLoading = true;
						mHandler.post(new Runnable(){
							public void run(){
								mDatalist.get(idx).setLessonShowProBar(false);		
								mDatalist.get(idx).setLessonf_rate(0.0f);
								mAdapter.notifyDataSetChanged();
							}	
						});	
						// Uses the fd field, i.e. the file of the latest downloadFile call, not
						// one tied to i.
						String filePath = CommonConstants.DefaultPath+"/"+fd.getFilePath()+"/";
						File file = new File(filePath+fd.getFileName());
						file.delete();
						dialog.dismiss();
						break;
				}
			}
		  }).setNegativeButton(R.string.dialog_click_no, new DialogInterface.OnClickListener() { 
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	dialog.dismiss();
			    } 
		  }); 
		ab.show(); // 다이얼로그 박스 표시
	}
	
	/**
	 * The thread's only job is to construct a FileDownload with these values.
	 */
	Thread downLoadFileThread(final FileData fd, final int idx, final String title) {
		return new Thread() {	
			public void run() {
				new FileDownload(fd, mContext, idx, title, 1);
			}
		};

		}	
	
	/**
	 * Posts the Facebook id from preferences and the lesson idx to LessonBuyList.do on its own
	 * thread; the reply is only logged.
	 */
	private void sendBuyingInformation(final int idx){
		new Thread(new Runnable(){
			public void run(){
				try{
					StringBuilder sb=new StringBuilder();				
					HttpClient client=new DefaultHttpClient();						
					String postURL=CommonConstants.DefaultUrl+"LessonBuyList.do";
					HttpPost post=new HttpPost(postURL);
					
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));		
					params2.add(new BasicNameValuePair("idx", String.valueOf(idx).toString()));

					UrlEncodedFormEntity ent=new UrlEncodedFormEntity(params2,"UTF-8");			
					post.setEntity(ent);

					HttpResponse responsePOST = client.execute(post);
					HttpEntity resEntity = responsePOST.getEntity();
					InputStream content = resEntity.getContent();			
					BufferedReader br=new BufferedReader(new InputStreamReader(content));
					int bufferSize = 1048576;
					char[] readBuf = new char[bufferSize];
					int resultSize = 0;
					while (true) {
						resultSize = br.read(readBuf);
						if (resultSize == -1) 
							break; 
						else if (resultSize == bufferSize) 
							sb.append(readBuf);
						else 
						 	for(int i = 0; i < resultSize; i++) 
						 		sb.append(readBuf[i]);
					}
					Log.v("sb TEST","sb  = "+  sb.toString());
					Log.v("sb TEST","Send Download Msg Success :: ");
			}catch(Exception e){}
			}
		}).start();
	}
	
	/**
	 * run() executes on the Timer's thread. View work goes through tHandler, and the fetch goes
	 * through loadList's own thread.
	 */
	class TimerClass extends TimerTask{
		/**
		 * Built in PatterntimerStart, called from onResume on the UI thread, so tHandler posts to
		 * the UI thread.
		 */
		Handler tHandler = new Handler();
		public void run(){
			if(dcr_count>0){
				dcr_count--;
				if(dcr_count==0){
					Log.v("test", "TimerClass");
					// An empty box makes the countdown end without a search.
					if(input.getText().length()>0){
						tHandler.post(new Runnable(){
							public void run(){
								mProView.show();		
							}
							});
							loadList().start();				
					}
				}
			}
		}
	}

}
