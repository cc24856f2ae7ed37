/*
 * Shows app entries in a reorderable grid, each with an icon, a name and an unread-count badge. An
 * entry with displayType set is shown as a type: its typename is displayed, and its menutype
 * drives the icon and the badge. Any other entry uses the app's own id and code. exchange swaps
 * two entries during a drag and records the drop target in holdPosition, and that view stays
 * invisible until showDropItem(true) is called. Badge counts come from AppCornerMarkCacheManager,
 * which is given this adapter as the ProfileAppMenuCacheCallback, whose refresh redraws the grid.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.ProfileAppMenuCacheCallback;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

import java.util.Vector;

public class AppAdapter extends BaseAdapter implements ProfileAppMenuCacheCallback{
	public Vector<OapApp> mAppList;
	private Context mContext;
	private static final String TAG = "AppAdapter";
	/**
	 * Size key passed to both icon URL builders.
	 */
	public static final String F64 = "f64";
	/**
	 * Position whose view is hidden while a drag is in progress; -1 hides nothing.
	 */
	private int holdPosition = -1;
	private boolean isChanged = false;
	private boolean showItem = false;

	public AppAdapter(Context c) {
		mContext = c;
		mAppList = new Vector<OapApp>();
	}

	public Vector<OapApp> getAppList() {
		return mAppList;
	}

	public void setAppList(Vector<OapApp> mAppList) {
		this.mAppList = mAppList;
	}
	
	public void showDropItem(boolean showItem) {
		this.showItem = showItem;
	}

	/**
	 * Swaps two entries in place and marks the destination as the held position. For example,
	 * exchange(5, 2) sets holdPosition to 2 and swaps the apps at 2 and 5. Reordering the indices
	 * first does not change the result, because a swap is symmetric.
	 */
	public void exchange(int startPosition, int endPosition) {
		holdPosition = endPosition;
		if (startPosition > endPosition) {
			int temp = endPosition;
			endPosition = startPosition;
			startPosition = temp;
		}
		
		OapApp endObject = (OapApp) getItem(endPosition);
		OapApp startObject = (OapApp) getItem(startPosition);
		mAppList.set(startPosition, endObject);
		mAppList.set(endPosition, startObject);
		notifyDataSetChanged();
	}

	public int getCount() {
		return (null == mAppList) ? 0 : mAppList.size();
	}

	public Object getItem(int position) {
		return (null == mAppList) ? null : mAppList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			Holder holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.app_img);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			holder.countText = (TextView)convertView.findViewById(R.id.app_msg_count);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		OapApp app = null;
		int count = 0;
		// A position outside the Vector makes get throw ArrayIndexOutOfBoundsException, and the
		// method then returns null instead of a view.
		try{
			app = mAppList.get(position);
		}catch(Exception e){
			if(e instanceof ArrayIndexOutOfBoundsException){
				return null;
			}
		}
		if(app.displayType){
			SimpleHeadImageLoader.display(
					holder.image, app.menutype, SynOapApp.getMenuTypeIconUrl(app.menutype, F64));
			holder.name.setText(app.getTypename());
			// Type entries ask for a badge by menutype, while app entries ask by appid and code;
			// both pass this adapter so the cache can call back into refresh.
			count = AppCornerMarkCacheManager.getInstance().getAppTypeCornerMarkByService(app.menutype, this);
		}else{
			SimpleHeadImageLoader.display(
					holder.image, app.getUid(), app.getAppid(), app.getCode(), SynOapApp.getMenuIconUrl(app.getAppid(),
					app.getCode(), F64));
			holder.name.setText(app.getName());
			AppCornerMarkCacheManager.getInstance().setRefresh(true);
			count = AppCornerMarkCacheManager.getInstance().getCornerMarkByService(app.getAppid(), app.getCode(), this);
		}
		// A zero count hides the badge; the text is still updated, so a recycled view does not
		// keep a stale number.
		if(count==0){
			holder.countText.setVisibility(View.GONE);
			holder.countText.setText(count+"");
		}else{
			holder.countText.setVisibility(View.VISIBLE);
			holder.countText.setText(count+"");
		}
		// Only the held position is hidden, and only while showItem is false; every other view is
		// made visible again, since recycled views may carry the old visibility.
		if ((position == holdPosition) && !showItem) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class Holder {
		ImageView image;
		TextView name;
		TextView countText;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}
}
