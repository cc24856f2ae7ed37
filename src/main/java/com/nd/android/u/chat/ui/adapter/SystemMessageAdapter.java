/*
 * Lists system messages in SystemMessageView rows. setList keeps the caller's list, or a new empty
 * one for null. addDatas and clear then change that same list, so they also change the list the
 * caller passed in. None of them call notifyDataSetChanged, so the caller must.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.ui.widge.SystemMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表
 */
public class SystemMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImsMessage> mList = new ArrayList<ImsMessage>();

	public SystemMessageAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<ImsMessage> list) {
		mList = list == null ? new ArrayList<ImsMessage>() : list;
	}

	public void addDatas(List<ImsMessage> list) {
		if (list != null) {
			mList.addAll(list);
		}
	}

	public void clear() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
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
		SystemMessageView view = convertView instanceof SystemMessageView ? (SystemMessageView) convertView
				: new SystemMessageView(mContext);
		view.initMessageDetail(mList.get(position));
		return view;
	}
}
