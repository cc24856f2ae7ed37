/*
 * Backs the collected-image grid. setCollectImageList copies the given images into a new list and
 * appends a placeholder marked as the add cell, so the count is images plus one and the last
 * position is that cell. A null list gives only the add cell, while before any call the list is
 * empty and shows nothing. getCollectImageList returns the internal list with the placeholder
 * included.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.chat.bean.CollectImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的图片，末尾为“添加”格
 */
public class CollectImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<CollectImage> mList = new ArrayList<CollectImage>();

	public CollectImageAdapter(Context context) {
		mContext = context;
	}

	public void setCollectImageList(List<CollectImage> list) {
		mList = new ArrayList<CollectImage>();
		if (list != null) {
			mList.addAll(list);
		}
		CollectImage add = new CollectImage();
		add.setIsAdd(true);
		mList.add(add);
	}

	public List<CollectImage> getCollectImageList() {
		return mList;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collectimage_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.collectimage_item_img);
		CollectImage image = mList.get(position);
		if (image.IsAdd()) {
			img.setImageResource(R.drawable.app_photo);
		} else {
			// Real images come from the shared profile image cache, keyed by file name.
			img.setImageBitmap(ChatConfiguration.getmProfileImageCacheManager().getUpLoad(image.getFileName(), null));
		}
		return convertView;
	}
}
