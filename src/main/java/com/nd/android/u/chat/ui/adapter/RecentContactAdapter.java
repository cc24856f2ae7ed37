/*
 * Lists recent contacts without caching: every call reads the list afresh from the RecentContacts
 * singleton, so getCount and getView see it as it is at that moment. A null list counts as 0. Rows
 * reuse RecentContactView and pass the position along when binding.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.ui.widge.RecentContactView;

import java.util.List;

/**
 * 最近联系人列表，数据为 RecentContacts 中的列表
 */
public class RecentContactAdapter extends BaseAdapter {

	private Context mContext;

	public RecentContactAdapter(Context context) {
		mContext = context;
	}

	public List<Contact> getRecentContactList() {
		return RecentContacts.getInstance().getRecentContactList();
	}

	@Override
	public int getCount() {
		List<Contact> list = getRecentContactList();
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return getRecentContactList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentContactView view = convertView instanceof RecentContactView ? (RecentContactView) convertView
				: new RecentContactView(mContext);
		view.initComponentValue(getRecentContactList().get(position), position);
		return view;
	}
}
