/*
 * Adapter that lists every key of SmileyMap.SMILEY_MAP as a drawable resource and shows each one
 * in an ImageView cell inflated from smiley_grid_view_item.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

/**
 * 全部表情的宫格数据：SmileyMap.SMILEY_MAP 中的表情图片资源 ID
 */
public class SmileyGridViewAdapter extends BaseAdapter {
	private ArrayList<Integer> mResList;
	private LayoutInflater mInflater;

	public SmileyGridViewAdapter(Context context) {
		// The keys are copied once, so their order follows the map's key set at construction, and
		// later changes to the map are not seen.
		mResList = new ArrayList<Integer>(SmileyMap.SMILEY_MAP.keySet());
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mResList.size();
	}

	@Override
	public Integer getItem(int position) {
		return mResList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only its smiley image is rebound.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.smiley_grid_view_item, parent, false);
		((ImageView) convertView.findViewById(R.id.smiley)).setImageResource(getItem(position));
		return convertView;
	}
}
