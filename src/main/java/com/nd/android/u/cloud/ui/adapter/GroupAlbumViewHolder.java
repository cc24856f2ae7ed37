/*
 * Caches one album-list row's views and its nested grid adapter so that recycled rows skip
 * repeated view lookups.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.WrapContentGridView;

class GroupAlbumViewHolder{
	public TextView mYear;
	public TextView mTime;
	public WrapContentGridView mAlbumList;
	public AlbumBrowseAdapter mAdapter;
	public View mHorizonLine;
}
