/*
 * Feeds album thumbnails to a list or grid. Each item is an AsyncImageView that loads the URL from
 * getUrl_160, using a MaskImageProcessor and a default placeholder, and passing the session id
 * when a system configuration exists. Unless the adapter is built with isGetAll true, at most the
 * first 8 images are shown. The caller supplies the images through setmAlbumList or the public
 * field and calls refresh to redraw.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncimage.MaskImageProcessor;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
	private static final String TAG = "AlbumAdapter";

	private Context mContext;
	private boolean isGetAll;
	public ArrayList<Image>	mAlbumList;
	
	private AsyncImageView.ImageProcessor mImageProcessor;

	public AlbumAdapter(Context c) {
		this.mAlbumList = null;
		this.mContext = c;
		mImageProcessor=new MaskImageProcessor();
	}

	public AlbumAdapter(Context context, boolean isGetAll) {
		this.mAlbumList = null;
		this.mContext = context;
		this.isGetAll = isGetAll;
		mImageProcessor=new MaskImageProcessor();
	}

	public int getCount() {
		if (null == mAlbumList)
			return 0;
		// With 12 images and isGetAll false the count is 8; with 5 images it is 5 either way.
		if (isGetAll || mAlbumList.size() <= 8)
			return mAlbumList.size();
		
		return 8;
	}

	/**
	 * Returns null when no list has been set.
	 */
	public Object getItem(int position) {
		return (null == mAlbumList) ? null : mAlbumList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The processor and the placeholder are attached only when a view is first inflated;
		// recycled views keep them through the Holder tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_item, null);
			holder.image = (AsyncImageView) convertView.findViewById(R.id.album_img);
			holder.image.setImageProcessor(mImageProcessor);
			holder.image.setDefaultImageResource(R.drawable.card_album_default);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Image image = mAlbumList.get(position);

		// When no configuration exists, setSid is skipped and a recycled view keeps the session id
		// it was given before.
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			holder.image.setSid(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}
		holder.image.setDefaultImage(image.getUrl_160());

		return convertView;
	}

	static class Holder {
		AsyncImageView image;
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}

	public ArrayList<Image> getmAlbumList() {
		return mAlbumList;
	}

	public void setmAlbumList(ArrayList<Image> mAlbumList) {
		this.mAlbumList = mAlbumList;
	}
}
