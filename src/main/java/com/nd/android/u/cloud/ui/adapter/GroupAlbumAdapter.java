/*
 * Lays out a group's photo album as a flat list of three row kinds: a year header, a blank
 * separator, and a row with a time label above a grid of images. Each row's kind follows from its
 * GroupImageList: an image list makes it an album row; otherwise a non-zero year makes it a year
 * header, and zero makes it a separator. getView inflates the layout for the kind once per
 * recycled view, and bindData fills it on every call. Tapping an image opens
 * PictureFragmentActivity with the tapped index, the row index and that row's image list.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.PictureFragmentActivity;
import com.nd.android.u.cloud.bean.GroupImageList;
import com.nd.android.u.cloud.bean.WrapContentGridView;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class GroupAlbumAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<GroupImageList> mGImageItems = null;
	
	public static final int YEAR_VIEW = 0;
	public static final int ALBUM_VIEW = 1;
	public static final int SEPARATOR_VIEW = 2;
	
	/**
	 * Must match the three row kinds returned by getItemViewType, so that the list keeps a
	 * separate recycle pool for each kind.
	 */
	public static final int VIEW_TYPE_COUNT = 3;

	public GroupAlbumAdapter(Context context){
		mContext = context;
		mInflater = (LayoutInflater) context
      	  	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mGImageItems == null ? 0 : mGImageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mGImageItems == null ? null : mGImageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns -1 only when no items are set, in which case getCount is 0 and no row is
		// requested.
		if (mGImageItems == null)
			return -1;
		final GroupImageList gil = (GroupImageList) getItem(position);
		return getItemViewType(position, gil);
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	private int getItemViewType(int position, GroupImageList gil) {
		if (gil.imageList == null)
			return gil.year != 0 ? YEAR_VIEW : SEPARATOR_VIEW;
		else
			return ALBUM_VIEW;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GroupImageList gil = (GroupImageList) getItem(position);
		final int type = getItemViewType(position);
		GroupAlbumViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new GroupAlbumViewHolder();
			switch (type) {
				case YEAR_VIEW:
				case SEPARATOR_VIEW:
					convertView = mInflater.inflate(R.layout.group_album_year_item,
							null);
					viewHolder.mYear = (TextView) convertView
							.findViewById(R.id.text_year);
					viewHolder.mHorizonLine = convertView.findViewById(R.id.horizon_time_line);
					break;
				case ALBUM_VIEW:
					convertView = mInflater.inflate(R.layout.group_album_item, null);
					viewHolder.mTime = (TextView) convertView
							.findViewById(R.id.today_time);
					viewHolder.mAlbumList = (WrapContentGridView) convertView
							.findViewById(R.id.album_grid_view);
					viewHolder.mAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int index, long id) {
							// the grid is recycled, so the row it belongs to is read from its tag
							int itemIndex = (Integer) parent.getTag();
							Intent intent = new Intent();
							intent.setClass(mContext,PictureFragmentActivity.class);
							intent.putExtra("position",index);
							intent.putExtra("itemindex", itemIndex);
							// Looks the row up in the current mGImageItems, so a grid last bound
							// to row 4 opens row 4's images even after the view has been reused.
							intent.putExtra("albumlist", mGImageItems.get(itemIndex).imageList);
							mContext.startActivity(intent);
						}
					});
					break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupAlbumViewHolder) convertView.getTag();
		}
		System.out.println("getView!!!!!!!!!!!!"+position);
		bindData(convertView, viewHolder, gil, position, type);
		return convertView;
	}

	private void bindData(View convertView, GroupAlbumViewHolder viewHolder, GroupImageList gil, int position, int type) {
		switch (type) {
			case YEAR_VIEW:
				viewHolder.mYear.setText(String.valueOf(gil.year));
				break;
			case ALBUM_VIEW:
				// Records the row index for the grid's click listener, which is set only once,
				// when the view is inflated.
				viewHolder.mAlbumList.setTag(position);
				// Each recycled album view keeps one AlbumBrowseAdapter. Later binds only swap its
				// image list and notify it instead of building a new adapter.
				if (viewHolder.mAdapter == null) {
					viewHolder.mAdapter = new AlbumBrowseAdapter(mContext, true);
					viewHolder.mAdapter.setmAlbumList(gil.imageList);
					viewHolder.mAlbumList.setAdapter(viewHolder.mAdapter);
				} else {
					viewHolder.mAdapter.setmAlbumList(gil.imageList);
					viewHolder.mAdapter.notifyDataSetChanged();
				}
				viewHolder.mTime.setText(gil.time);
				break;
			case SEPARATOR_VIEW:
				viewHolder.mYear.setVisibility(View.GONE);
				viewHolder.mHorizonLine.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Holds the given list by reference and does not notify; callers must call
	 * notifyDataSetChanged after setting it.
	 */
	public void setGImageItems(ArrayList<GroupImageList> gImageItems) {
		this.mGImageItems = gImageItems;
	}
}
