/*
 * Fills the function grid under the chat input from a list of MenuItems, using each item's id as
 * its row id. setAppList keeps the caller's list reference without copying and does not notify, so
 * the caller must call notifyDataSetChanged; the list must not be null. getView reuses convertView
 * and sets the icon and title again on every bind.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;
import com.nd.android.u.chat.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏下方的功能格
 */
public class ChatAppAdapter extends BaseAdapter {

	private Context mContext;
	private List<MenuItem> mAppList = new ArrayList<MenuItem>();

	public ChatAppAdapter(Context context) {
		mContext = context;
	}

	public void setAppList(List<MenuItem> appList) {
		mAppList = appList;
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mAppList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_app_item, null);
		}
		MenuItem item = mAppList.get(position);
		((ImageView) convertView.findViewById(R.id.chat_app_img)).setImageResource(item.getIconResId());
		((TextView) convertView.findViewById(R.id.chat_app_name)).setText(item.getTitle());
		return convertView;
	}
}
