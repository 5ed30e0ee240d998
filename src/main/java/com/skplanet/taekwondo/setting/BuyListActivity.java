/*
 * Shows the user's purchase list as a paged ListView filled from a server. onCreate shows a
 * progress view and starts loadList, whose thread calls ParseJSON for offset 0 and then, on the
 * main thread through mHandler, builds the adapter over mDatalist. TermArrayAdapter draws the
 * rows. When it draws the last row and maxCount, which each successful ParseJSON call sets from
 * the response, is still above the list size, it sets isLoading and starts setDataThread for the
 * next page. That thread appends to the same mDatalist on the main thread. Network and JSON work
 * run on worker threads, and view changes are posted back.
 */
package com.skplanet.taekwondo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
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

public class BuyListActivity extends Activity implements OnClickListener{
	ArrayAdapter< BuyListEntry> TermAdapter;
	ArrayList<BuyListEntry> mDatalist;
	Handler mHandler;
	Context mContext;
	/**
	 * Total number of items the server reports. It starts at 10 and is replaced by the "count"
	 * value on each parse that reaches it, so paging stops once mDatalist holds that many rows.
	 */
	int maxCount =10;
	/**
	 * True from the start of a page fetch in getView until its rows are added on the main thread.
	 */
	boolean isLoading = false;
	ProView mProView;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buylist);
		mContext = this;
		mHandler = new Handler();
		ImageView backbtn = (ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		mProView= new ProView(mContext);
		
		// Showing the progress view is posted, so it runs after onCreate returns; linkArrayAdapter
		// later posts the matching dismiss.
		mHandler.post(new Runnable() {public void run() { mProView.show(); }});
		loadList().start();
	}
 
	
	/**
	 * Builds, but does not start, a thread for the first page. mDatalist is assigned on that
	 * thread, and the adapter reads it only after linkArrayAdapter is posted back to the main
	 * thread. ParseJSON never returns null, so the size log runs even when the fetch fails.
	 */
	Thread loadList(){
		return new Thread(){ public void run(){
			Log.v("buy", "loadList Excuted");
			mDatalist = ParseJSON(0);
			Log.v("mDatalist", "mDatalist = "+mDatalist.size());
			mHandler.post(new Runnable() {public void run() { linkArrayAdapter(); }});
			
		}};
	}
	
	/**
	 * Fetches one more page and appends it, on the main thread, to the list the adapter already
	 * holds; notifyDataSetChanged then shows the new rows and isLoading is cleared.
	 */
	Thread setDataThread(final int offset){
		return new Thread(){ public void run(){
		    mHandler.post(new Runnable() { public void run() { mProView.show(); } });
		    Log.v("buy", "setDataThread Excuted offset = "+offset);
			final ArrayList<BuyListEntry> _Datalist = ParseJSON(offset);
			
			// Appending and notifyDataSetChanged run on the main thread, where the adapter reads
			// mDatalist. An empty page from a failed fetch still clears isLoading, so the next
			// draw of the last row can try again.
			mHandler.post(new Runnable() {public void run() {
				// 기존 데이터에 추가한다.
				for (int i=0;i<_Datalist.size();i++) {
					mDatalist.add(_Datalist.get(i));
				}
				TermAdapter.notifyDataSetChanged(); mProView.diss(); isLoading = false; }});
		}};
	}
	
	/**
	 * Must run on the main thread after mDatalist is set. The adapter keeps this list reference,
	 * so later appends to mDatalist appear once notifyDataSetChanged is called.
	 */
	private void linkArrayAdapter(){
		
		TermAdapter = new TermArrayAdapter(this, R.layout.buylist_list_layout, 10, mDatalist);
		ListView listView = (ListView) this.findViewById(R.id.list);
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.WHITE);
		listView.setAdapter(TermAdapter);			

		mHandler.post(new Runnable() {public void run() { mProView.diss(); }});
	}
	
	
	

	 
	/**
	 * Posts a UTF-8 form to LessonBuyList.do with the user id from preferences, the offset, a
	 * fixed count of 10 and the language, then reads and parses the whole reply. Any exception is
	 * logged and the list built so far is returned. A network failure gives an empty list, and a
	 * bad entry midway gives the entries before it; null is never returned. It blocks on the
	 * network, so it must not run on the main thread.
	 */
	public ArrayList<BuyListEntry> ParseJSON(int offset)
	{
		ArrayList<BuyListEntry> mListData = new ArrayList<BuyListEntry>();

		try {
			// 1. Post로 전달한다.
			
		    
		    StringBuilder sb = new StringBuilder();
	    
		    HttpClient client = new DefaultHttpClient();  
			String postURL = CommonConstants.DefaultUrl+"LessonBuyList.do";
			HttpPost post = new HttpPost(postURL); 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.v("buy", "id = "+CommonMethod.getFacebookInfoFromPref(mContext, "id"));
			
			params.add(new BasicNameValuePair("id", CommonMethod.getFacebookInfoFromPref(mContext, "id")));
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			params.add(new BasicNameValuePair("count", String.valueOf(10)));
			params.add(new BasicNameValuePair("lang", CommonMethod.loadLanguageForData(mContext)));
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(ent);
			HttpResponse responsePOST = client.execute(post);  
			HttpEntity resEntity = responsePOST.getEntity();  
		 	
			// 2. 서버로부터 전달받은 데이터를 파싱한다.
			InputStream content = resEntity.getContent();


			BufferedReader br = new BufferedReader(new InputStreamReader(content)); 
			// Reads up to 1024*1024 chars per call. A full read appends the whole array, and a
			// shorter one copies only the first resultSize chars, so stale chars left from an
			// earlier read are never appended.
			int bufferSize = 1024*1024;
			char readBuf[] = new char[bufferSize];
			int resultSize = 0;
			while (true) {
				resultSize = br.read(readBuf);
				if (resultSize == -1) {
					break;
				}
				if (resultSize == bufferSize) {
					sb.append(readBuf);
				}
				else {
					for(int i=0; i < resultSize; i++) {
						sb.append(readBuf[i]);
					}
				}
			}
			content.close();
			client.getConnectionManager().shutdown();
			
			Log.v("sb TEST", "sb  = "+sb.toString());

			//json 파싱 
			String jString = sb.toString();
			JSONObject jsonObject = new JSONObject(jString);  
			// The reply must be an object whose "list" value parses as a JSON array and which has
			// an int "count". A missing key throws and ends parsing with an empty list.
			JSONArray jArr = new JSONArray(jsonObject.getString("list"));
			maxCount = jsonObject.getInt("count"); 
			String[]	title = new String[jArr.length()];
			String[]	grouptitle = new String[jArr.length()];
			String[]	subtitle = new String[jArr.length()];
			String[]	buyDate = new String[jArr.length()];
			int[] idx = new int[jArr.length()];
			int[] groupId = new int[jArr.length()];

			for(int i = 0; i<jArr.length(); i++){
		  	
				BuyListEntry listdata = new BuyListEntry();
		  
				// Each entry needs idx, groupid, title, grouptitle, subtitle and buyDate. A
				// missing or mistyped key throws JSONException and stops the loop, keeping only
				// the entries added before it.
				idx[i] = jArr.getJSONObject(i).getInt("idx"); 
				groupId[i] = jArr.getJSONObject(i).getInt("groupid"); 
				title[i] = jArr.getJSONObject(i).getString("title");
				grouptitle[i] = jArr.getJSONObject(i).getString("grouptitle"); 
				subtitle[i] = jArr.getJSONObject(i).getString("subtitle"); 
				buyDate[i] = jArr.getJSONObject(i).getString("buyDate");
				
				listdata.setIdx(idx[i]);
				listdata.setGroupId(groupId[i]);
				listdata.setTitle(title[i]);
				listdata.setGrouptitle(grouptitle[i]);
				listdata.setSubtitle(subtitle[i]);
				listdata.setBuyDate(buyDate[i]); 
				mListData.add(listdata);
				Log.v("DATALIST","mListData size = "+mListData.size());

			}

		}  catch (JSONException je) {
			Log.e("jsonErr", "json error", je);
		}
		catch (Exception e) {
			Log.e("execption", "no exist file", e);
		}
		
		return mListData;
	}
	
	/**
	 * items is the list passed to the constructor, which linkArrayAdapter passes as mDatalist, so
	 * rows appended there are the rows this adapter draws.
	 */
	private class TermArrayAdapter extends ArrayAdapter< BuyListEntry > 
	{
		private int rsrc;
		private ArrayList< BuyListEntry> items;

	 
		public TermArrayAdapter(Context ctx, int rsrcId, int txtId,ArrayList< BuyListEntry > data)
		{
			super(ctx,rsrcId,txtId,data);
            items = data;
        	rsrc = rsrcId;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
            // Reuses convertView when one is given and inflates rsrc only for new rows.
            if (v == null) {
                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(rsrc, null);
            }        
            BuyListEntry e =  items.get(position);
            
            if (e != null) {                
                ((TextView)v.findViewById(R.id.tv_maintext)).setText(e.getTitle());
                ((TextView)v.findViewById(R.id.tv_grouptitle)).setText(e.getGrouptitle());
                ((TextView)v.findViewById(R.id.tv_timer_group)).setText(e.getGrouptitle());
                ((TextView)v.findViewById(R.id.tv_free)).setText(e.getBuyDate());
            }
         
			((TextView)v.findViewById(R.id.tv_grouptitle)).setGravity(Gravity.CENTER_VERTICAL);
			
			// Load the next page when the last row is shown, more items exist and no fetch is pending
			if (mDatalist.size() == position+1) {
				// Example: the first page gives 10 rows and count 25. Drawing position 9 sees 10
				// == 9+1 and 25 > 10, so isLoading is set and setDataThread((9+1)/10) starts with
				// offset 1. isLoading blocks a second start while that fetch runs.
				if(((BuyListActivity) mContext).maxCount > mDatalist.size() && !((BuyListActivity) mContext).isLoading) {
					Log.v("buy", "maxCount = "+((BuyListActivity) mContext).maxCount);
					Log.v("buy", "mDatalist.size() = "+mDatalist.size());
					((BuyListActivity) mContext).isLoading = true;
					((BuyListActivity)mContext).setDataThread((position+1)/10).start();
				}
			}
			
            return v;
		}

	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbtn) {
			finish();
		} 
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, stores true under 3G_POPUP in the private "3g"
		// preferences, and commit writes it synchronously.
		super.onBackPressed();
		CommonConstants cc = new CommonConstants();
		cc.is3GPopupOK = true;
		SharedPreferences prefs = getSharedPreferences("3g",MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("3G_POPUP",cc.is3GPopupOK);
		editor.commit();
	}
	
}
