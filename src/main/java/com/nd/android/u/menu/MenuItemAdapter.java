package com.nd.android.u.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

import java.util.List;

/**
 * 菜单宫格的适配器
 */
class MenuItemAdapter extends BaseAdapter {
	private Context mContext;
	private List<MenuItem> mList;

	MenuItemAdapter(Context context, List<MenuItem> list) {
		mContext = context;
		mList = list;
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
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_item, parent, false);
		((TextView) convertView.findViewById(R.id.menu_item_tv)).setText(mList.get(position).getTitle());
		return convertView;
	}
}
