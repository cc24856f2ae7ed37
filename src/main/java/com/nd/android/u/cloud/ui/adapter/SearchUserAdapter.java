/*
 * Shows user search results as AddFriendView rows. Each new view receives a head-image callback
 * that calls refresh, which in turn calls notifyDataSetChanged, so the list redraws when an avatar
 * image arrives. getList and setList expose the list reference, and setList does not notify the
 * ListView.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.view.widge.AddFriendView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;

import java.util.List;
import java.util.Map;

/*
 * 搜索用户列表适配器
 */
public class SearchUserAdapter extends BaseAdapter implements RefreshBaseAdapter {
	
	private final String TAG = "SearchUserAdapter";
	
	private Context context = null;
	
	private List<OapUser> list = null;
	
	public SearchUserAdapter(Context context, List<OapUser> list) {
		this.context = context;
		this.list = list;
		
	}
	
	/**
	 * A single callback instance is shared by every row. It ignores its url, gray flag and bitmap
	 * and simply rebinds all visible rows. As a field initializer it runs before either
	 * constructor body, so it is ready by the first getView.
	 */
	private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
		
		@Override
		public void refresh(String url, boolean isToGray, Bitmap bitmap) {
			SearchUserAdapter.this.refresh();
		}
	};
	
	public SearchUserAdapter(Context context, List<OapUser> userList, Map<String, String> imgUrlMap) {
		super();
		this.context = context;
		this.list = userList;
	}
	
	@Override
	public int getCount() {
		return this.list==null?0:this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list == null ? null : this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OapUser user = (OapUser)getItem(position);
		if(convertView == null){
			convertView = new AddFriendView(this.context, callback);
		}
		
		AddFriendView addfriendview = (AddFriendView)convertView;
		// Called on every bind, not only at creation, so a recycled view is refilled with the user
		// now at this position.
		addfriendview.initComponentValue(user);
		 
		return convertView;
	}
	
	class Holder {
		
		ImageView heardimg;
		TextView nicknametext;
		TextView signtext;
		ImageButton addbtn;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}
	
	public List<OapUser> getList() {
		return this.list;
	}

	public void setList(List<OapUser> list) {
		this.list = list;
	}

}
