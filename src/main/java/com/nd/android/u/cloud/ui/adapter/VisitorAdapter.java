/*
 * Fills a grid of at most six visitor tiles, each with a head image and name. setMvisitorList caps
 * listsize at 6, getCount returns it, and getItemViewType marks position 5 as the pseudo type, so
 * with six or more visitors the sixth tile shows the visited_more image instead of a visitor.
 * Normal tiles take name and image from the current user when the fid matches the logged-in uid,
 * otherwise from UserCacheManager, and fall back to the default head bitmap.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class VisitorAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = "VisitorAdapter";

	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_PSUDO = 1;

	public ArrayList<VisitorInfo> mvisitorList = null;

	/**
	 * Ranges from 0 to 6; set only in setMvisitorList.
	 */
	private int listsize = 0;

	private LayoutInflater mInflater;

	public VisitorAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		// Position 5 exists only when listsize is 6, so with five or fewer visitors no tile is
		// pseudo.
		if (position == 5) {
			return TYPE_PSUDO;
		}
		return TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return listsize;
	}

	@Override
	public Object getItem(int position) {
		if (mvisitorList == null)
			return null;

		return mvisitorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		int type = getItemViewType(position);

		if (convertView == null) {
			// Both types share one layout, so one holder serves every tile.
			convertView = mInflater.inflate(R.layout.visitor_grid_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.face_img);
			holder.fname = (TextView) convertView.findViewById(R.id.fname);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		switch (type) {
			case TYPE_NORMAL:
				VisitorInfo visitor = mvisitorList.get(position);
				long fid = visitor.getFid();
				// The logged-in user's own tile is drawn from the current user record rather than
				// the user cache.
				if (fid == GlobalVariable.getInstance().getUid()) {
					if (null != GlobalVariable.getInstance().getCurrentUser()) {
						SimpleHeadImageLoader.display(holder.image,  fid);
						holder.fname.setText(GlobalVariable.getInstance().getCurrentUser()
								.getUsername());
					} else {
						Bitmap mDefaultBitmap = HeadImageCache.mDefaultBitmap;
						holder.image.setImageBitmap(HeadImageCache.mDefaultBitmap);
					}
				} else {
					OapUser user = UserCacheManager.getInstance().getUser(fid);
					if (user != null) {
						// A cached user with fid 0 gets the default bitmap and no name is set
						// here.
						if (fid != 0) {
							SimpleHeadImageLoader.display(holder.image,  fid);
							holder.fname.setText(user.getUserName());
						} else {
							Bitmap mDefaultBitmap = HeadImageCache.mDefaultBitmap;
							holder.image.setImageBitmap(HeadImageCache.mDefaultBitmap);
						}
					} else {
						// For a user missing from the cache, the default image is shown and the
						// name is cleared.
						Bitmap mDefaultBitmap = HeadImageCache.mDefaultBitmap;
						holder.image.setImageBitmap(HeadImageCache.mDefaultBitmap);
						holder.fname.setText("");
					}
				}

				break;
			case TYPE_PSUDO:
				// The more tile only swaps the image; its name text is not set.
				Bitmap bm = ImageManager
						.drawableToBitmap(R.drawable.visited_more);
				holder.image.setImageBitmap(bm);
				break;
		}

		return convertView;
	}

	public ArrayList<VisitorInfo> getMvisitorList() {
		return mvisitorList;
	}

	public void setMvisitorList(ArrayList<VisitorInfo> mvisitorList) {
		this.mvisitorList = mvisitorList;

		if (mvisitorList != null) {
			listsize = mvisitorList.size();
			// With 10 visitors listsize becomes 6: five visitor tiles plus the more tile.
			if (listsize >= 6) {
				listsize = 6;
			}
		} else {
			listsize = 0;
		}
	}

	static class Holder {
		ImageView image;
		TextView fname;
	}
}
