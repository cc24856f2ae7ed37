/*
 * Adapter that shows each SuggestInfo as a vertical row of three TextViews: the question, the
 * submit time, and either the answer or a no-answer message.
 */
package com.nd.rj.common.suggest.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.rj.common.R;
import com.nd.rj.common.suggest.entity.SuggestInfo;

import java.util.ArrayList;

/**
 * 意见列表：意见、提交时间和回复
 */
public class SuggestListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<SuggestInfo> mItems;

	public SuggestListAdapter(Context ctx, ArrayList<SuggestInfo> items)
	{
		mContext = ctx;
		// The caller's list is held by reference, so a refill done by SuggestPro.getSuggestList
		// shows up after notifyDataSetChanged.
		mItems = items;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout row = (LinearLayout) convertView;
		if (row == null)
		{
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(16, 12, 16, 12);
			for (int i = 0; i < 3; i++)
			{
				row.addView(new TextView(mContext));
			}
		}
		SuggestInfo info = mItems.get(position);
		((TextView) row.getChildAt(0)).setText(info.getQuest());
		((TextView) row.getChildAt(1)).setText(DateFormat.format("yyyy-MM-dd kk:mm", info.getQuestTime()));
		// An empty answer selects the no-answer string; answer must not be null, because length()
		// is called on it.
		String answer = info.getAnswer();
		((TextView) row.getChildAt(2)).setText(answer.length() == 0 ? mContext.getString(R.string.nd_suggest_no_answer)
				: mContext.getString(R.string.nd_suggest_answer, answer));
		return row;
	}
}
