/*
 * Lists quick replies from a QuickReplyList, reusing QuickReplyView rows, and gives a count of 0
 * for a null list. getFooterView builds a new add-reply row on each call, for the caller to attach
 * as the list footer; it is not part of the count.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.oap.sass.R;
import com.nd.android.u.chat.bean.QuickReplyList;
import com.nd.android.u.chat.ui.widge.QuickReplyView;

/**
 * 快捷回复列表
 */
public class QuickReplyAdapter extends BaseAdapter {

	private Context mContext;
	private QuickReplyList mList;

	public QuickReplyAdapter(Context context, QuickReplyList list) {
		mContext = context;
		mList = list;
	}

	/**
	 * 列表末尾的“添加快捷回复”行
	 */
	public View getFooterView() {
		QuickReplyView view = new QuickReplyView(mContext);
		view.setText(R.string.quick_reply_add);
		return view;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuickReplyView view = convertView instanceof QuickReplyView ? (QuickReplyView) convertView
				: new QuickReplyView(mContext);
		view.setData(mList.get(position));
		return view;
	}
}
