/*
 * Binds DataItem posts to rows of the community list, reusing row views through a ViewHolder kept
 * as each view's tag. Like and delete taps are passed to CommunityActivity by position, so the
 * adapter's context has to be that activity. Images load through ImageLoader on the adapter's
 * Handler thread. Binding the last row asks the activity to fetch the next page when more posts
 * exist and no load is running.
 */
package com.skplanet.taekwondo.community;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.taekwondo.R;
import com.skplanet.taekwondo.util.CommonConstants;
import com.skplanet.taekwondo.util.CommonMethod;
import com.skplanet.taekwondo.util.ImageLoader;

import java.util.List;

public class CommunityAdapter extends ArrayAdapter<DataItem> {
	Context mContext;
	CommunityAdapter mAdapter;
	/**
	 * The same list given to ArrayAdapter, read for paging: when the last row is bound (size
	 * equals position + 1), maxCount is larger and no load runs, isLoading is set before the
	 * thread starts so later binds don't start a second one, and the page is (position + 1) / 10,
	 * so 20 items at position 19 ask for page 2.
	 */
	List<DataItem> itemList;
    /**
     * Created on the thread that builds the adapter; loadImage posts image display to it.
     */
    Handler mHandler = new Handler();
    /**
     * Holder of the most recently bound row, reassigned on every getView call.
     */
    private ViewHolder mHolder;
	
	public CommunityAdapter(Context context, int textViewResourceId,
			List<DataItem> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mAdapter = this;
		itemList = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and caches its child views in the tag; a recycled row
		// reuses the cached holder, so every field below has to be set again for the new item.
		if(convertView == null)
		{
	        convertView = View.inflate(getContext(), R.layout.community_item, null);
	        mHolder = new ViewHolder();
	        mHolder.img_hart = (ImageView)convertView.findViewById(R.id.img_hart);
			mHolder.title = (TextView) convertView.findViewById(R.id.textview_title);
			mHolder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
			mHolder.context = (TextView) convertView.findViewById(R.id.textview_context);
			mHolder.sub_context = (TextView) convertView.findViewById(R.id.textview_sub_context);
			mHolder.textview_hart = (TextView) convertView.findViewById(R.id.textview_hart);
			mHolder.textview_repl = (TextView) convertView.findViewById(R.id.textview_repl);
			mHolder.iv_delete = (ImageView)convertView.findViewById(R.id.imageview_delete);
			mHolder.button = (LinearLayout)convertView.findViewById(R.id.button);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		final DataItem data = getItem(position);

		Log.v("HART", "" + position + "   data.isLike() = " + data.isLike() + "      itemList = " + itemList.get(position).isLike());
		
		mHolder.title.setText(data.getNick()); // 아이디
		mHolder.context.setText(data.getStrContext()); // 컨텐츠
		mHolder.sub_context.setText(data.getWriteTime()); // 날자
		mHolder.textview_hart.setText(data.getLikeCount()); // 하트 갯수
		mHolder.textview_repl.setText(data.getCommentCount());	// 댓글 갯수

		// "-99" marks a post with no photo and hides the image; otherwise the image is shown and
		// loaded from DefaultUrl plus the saved path.
		if(data.getPhotoUrl().equals("-99")){
			mHolder.item_image.setVisibility(View.GONE);
		}else {
			mHolder.item_image.setVisibility(View.VISIBLE);
			loadImage(CommonConstants.DefaultUrl+ data.getPhotoUrl(),mHolder.item_image).start();
		}
		
		// 본인 글일 때만 삭제 버튼 표시
		if(data.getNick().equals(CommonMethod.getFacebookInfoFromPref(mContext, "username")) && CommonMethod.isloadFacebookSessionValid(mContext)){
			// The delete button shows only when the nick matches the saved Facebook username and
			// the session is valid; INVISIBLE keeps its layout space.
			mHolder.iv_delete.setVisibility(View.VISIBLE);
		}else {
			mHolder.iv_delete.setVisibility(View.INVISIBLE);
		}

		mHolder.img_hart.setBackgroundResource(data.isLike()? 
				R.drawable.cm_btn_like_sel : R.drawable.cm_btn_like_nor);
		
		// The count text and the heart icon both pass the row position to setlikeClick.
		mHolder.textview_hart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CommunityActivity)mContext).setlikeClick(position);
			}
		});
		
		mHolder.img_hart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CommunityActivity)mContext).setlikeClick(position);
			}
		});
		
		mHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CommunityActivity)mContext).deletePostDialog(position);
			}
		});
		
		//다음 아이템 가져오기
		if(itemList.size() == position + 1 && ((CommunityActivity)mContext).maxCount > itemList.size() && !((CommunityActivity)mContext).isLoading){
			((CommunityActivity)mContext).isLoading = true;
			((CommunityActivity)mContext).setDataThread((position + 1)/10).start();
		}
		
		return convertView;
	}

	  /**
	   * Returns an unstarted thread whose only work is posting to mHandler, so DisplayImage itself
	   * runs on the Handler's thread, with a new ImageLoader made for each call.
	   */
	  Thread loadImage(final String photoUrl,final ImageView imageView) {
	        return new Thread() {
	            public void run() {
	                mHandler.post(new Runnable() {
	                    public void run() {
	                    	ImageLoader mImageLoader = new ImageLoader(mContext);
	                    	Log.v("test","small");
	                    	mImageLoader.DisplayImage(photoUrl, (CommunityActivity)mContext , imageView);
	                    }
	                });
	            }
	        };
	    }	
	
	/**
	 * Caches child view lookups so that recycled rows skip findViewById.
	 */
	private class ViewHolder{
		ImageView img_hart;
		TextView title;
		ImageView item_image;
		TextView context;
		TextView sub_context;
		TextView textview_hart;
		TextView textview_repl;
		ImageView iv_delete;
		LinearLayout button;
	}
}
