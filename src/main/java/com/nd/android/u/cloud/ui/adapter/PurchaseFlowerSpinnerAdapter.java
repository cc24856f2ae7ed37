/*
 * A spinner adapter over discount entries. Both the closed view and the drop-down rows show the
 * entry's flower count, through a formatted string resource. They differ only in the platform
 * layout they inflate.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.type.DisCountInfo;

import java.util.ArrayList;

/**
 * 购买鲜花的选项：每项显示可买的鲜花朵数
 */
public class PurchaseFlowerSpinnerAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DisCountInfo> mList;

	public PurchaseFlowerSpinnerAdapter(Context context, ArrayList<DisCountInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty spinner. getItem and the bind step still expect the list to
		// be non-null when a position is requested.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions are used as IDs, so the IDs change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bindView(int position, View convertView, ViewGroup parent, int layout) {
		// The cast below works because the platform spinner item layouts have a TextView as their
		// root. A custom layout would need the same shape.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
		((TextView) convertView).setText(mContext.getString(R.string.flower_number_item, mList.get(position).flower_number));
		return convertView;
	}
}
