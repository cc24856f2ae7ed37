/*
 * Pages the emoticon panel: each position is a page, built as a new GridView with numColumns
 * columns and a SmileyAdapter set to that page number. The page count is static and shared by all
 * instances; it is computed by ceiling division of the smiley count by SmileyAdapter.pageSize. A
 * tap sends the tapped Smiley to the handler with what 1.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.cloud.ui.adapter.SmileyAdapter;

/**
 * 表情面板的分页：每页一个表情格，点击表情时以 what 1、obj 为表情通知 handler
 */
public class ImageAdapter extends BaseAdapter {

	public static int numColumns = 5;
	private static int pageCount;

	private Context mContext;
	private Handler mHandler;

	public ImageAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		reSetPageSize();
	}

	/**
	 * 每页表情数改变后重新计算页数
	 */
	public static void reSetPageSize() {
		int total = Smileyhelper.getInstance().getSmileyList().size();
		// Ceiling division: with 50 smileys and a page size of 20, 50 / 20 = 2 plus 1 for the
		// remainder of 10 gives 3 pages.
		pageCount = total / SmileyAdapter.pageSize + (total % SmileyAdapter.pageSize == 0 ? 0 : 1);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a fresh grid and adapter.
		GridView grid = new GridView(mContext);
		grid.setNumColumns(numColumns);
		SmileyAdapter adapter = new SmileyAdapter(mContext);
		adapter.setPageNo(position);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The cast relies on SmileyAdapter.getItem returning a Smiley.
				Smiley smiley = (Smiley) parent.getAdapter().getItem(pos);
				mHandler.obtainMessage(1, smiley).sendToTarget();
			}
		});
		return grid;
	}
}
