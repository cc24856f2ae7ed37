/*
 * Feeds album thumbnails for browsing, inflating album_browse_item for each entry. Each entry is
 * an AsyncImageView with a default placeholder that loads the URL from getUrl_160, and it receives
 * the current session id when a system configuration exists. Unless the adapter is built with
 * isGetAll true, at most the first 8 images are listed. The image list is set by the caller
 * through setmAlbumList or the public field, and refresh redraws it.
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

public class AlbumBrowseAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = "AlbumAdapter";

	private Context mContext;
	private boolean isGetAll;
	public ArrayList<Image>	mAlbumList;
	
	@SuppressWarnings("unused")
	private AsyncImageView.ImageProcessor mImageProcessor;

	public AlbumBrowseAdapter(Context c) {
		this.mAlbumList = null;
		this.mContext = c;
		mImageProcessor=new MaskImageProcessor(80,120);
	}

	public AlbumBrowseAdapter(Context context, boolean isGetAll) {
		this.mAlbumList = null;
		this.mContext = context;
		this.isGetAll = isGetAll;
		mImageProcessor=new MaskImageProcessor(80,120);
	}

	public int getCount() {
		if (null == mAlbumList)
			return 0;
		// With 20 images and isGetAll false the count is 8, so positions 8 to 19 are never
		// requested.
		if (isGetAll || mAlbumList.size() <= 8)
			return mAlbumList.size();
		
		return 8;
	}

	/**
	 * Returns null while no list is set; getView, by contrast, expects a list to be present.
	 */
	public Object getItem(int position) {
		return (null == mAlbumList) ? null : mAlbumList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The placeholder is set once per inflated view; recycled views get their Holder back from
		// the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_browse_item, null);
			holder.image = (AsyncImageView) convertView.findViewById(R.id.album_img);
			holder.image.setDefaultImageResource(R.drawable.card_album_default);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Image image = mAlbumList.get(position);

		// Without a configuration the sid is left unchanged, so a recycled view keeps the one it
		// already had.
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			holder.image.setSid(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
		}
		// Binding the new URL on every call replaces whatever image a recycled view showed.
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
