/*
 * Shows MenuItem entries as icon-and-text views inflated from R.layout.menu_item. setMenuList only
 * swaps the list reference; the adapter does not notify its views itself.
 */
package com.nd.android.u.chat.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter {

	private Activity mContext;
	private List<? extends MenuItem> mList;

	public MenuItemAdapter(Activity context, List<? extends MenuItem> list) {
		mContext = context;
		mList = list;
	}

	public void setMenuList(List<MenuItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero items.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the MenuItem's own id, not its position.
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view passed in is reused, and only a missing one is inflated. Icon and title are
			// set on every call, so a recycled view shows the current item.
			convertView = mContext.getLayoutInflater().inflate(R.layout.menu_item, null);
		}
		MenuItem item = mList.get(position);
		((ImageView) convertView.findViewById(R.id.menu_item_img)).setImageResource(item.getIconResId());
		((TextView) convertView.findViewById(R.id.menu_item_tv)).setText(item.getTitle());
		return convertView;
	}
}
