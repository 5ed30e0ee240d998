/*
 * Draws each comment row of the activity's list and drives paging, because drawing the last loaded
 * row asks the activity for the next page. The list it holds is the activity's mDatalist itself,
 * so rows appended there show up after notifyDataSetChanged.
 */
package com.skplanet.taekwondo.community;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.skplanet.taekwondo.R;

import java.util.List;

public class CommunityCommentsAdapter extends ArrayAdapter<CommunityCommentsActivityDataItem>
{

	Context mContext;

	Handler mHandler = new Handler();
	CommunityCommentsAdapter mAdapter;

	private ViewHolder mHolder;
	List<CommunityCommentsActivityDataItem> itemList;

	/**
	 * The context must be a CommunityCommentsActivity, because getView casts it to reach the
	 * paging state.
	 */
	public CommunityCommentsAdapter(Context context, int textViewResourceId, List<CommunityCommentsActivityDataItem> objects)
	{
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.mAdapter = this;
		this.itemList = objects;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// New rows inflate the layout and keep their views in a tag; recycled rows reuse that
		// holder instead of searching again.
		if (convertView == null)
		{
			convertView = View.inflate(getContext(), R.layout.community_comments_item, null);
			mHolder = new ViewHolder();

			mHolder.title = (TextView) convertView.findViewById(R.id.textview_id);
			mHolder.time = (TextView) convertView.findViewById(R.id.textview_h);
			mHolder.sub_context = (TextView) convertView.findViewById(R.id.textview_comments);
			convertView.setTag(mHolder);
		} else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}

		CommunityCommentsActivityDataItem data = getItem(position);

		mHolder.title.setText(data.getTitle());
		mHolder.sub_context.setText(data.getStrContext());
		mHolder.time.setText(data.getWriteTime());

		// Last row shown and the server has more comments: load the next page, unless it is
		// still loading
		if (itemList.size() == position + 1)
		{
			// With 10 rows loaded and maxCount 25, drawing position 9 sets isLoading and calls
			// setDatalist(1), and position 19 later calls setDatalist(2); once 25 rows are in, no
			// more pages are requested.
			if (((CommunityCommentsActivity) mContext).maxCount > itemList.size() && !((CommunityCommentsActivity) mContext).isLoading)
			{
				((CommunityCommentsActivity) mContext).isLoading = true;
				((CommunityCommentsActivity) mContext).setDatalist((position + 1) / 10);
			}
		}

		return convertView;
	}

	private class ViewHolder
	{
		TextView title;
		TextView time;
		TextView sub_context;
	}

}
