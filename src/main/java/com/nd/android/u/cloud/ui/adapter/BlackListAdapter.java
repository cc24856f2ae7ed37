/*
 * Shows blocked people as rows of avatar, display name and remove button. The list comes in
 * through a constructor or setVisitorsList; a null list counts as empty in getCount and getItem.
 * Each bind tags the remove button with the person's uid and row position, so a click can be
 * traced back to its row.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.type.BlackListPerson;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter implements BaseRefreshAdapter {
	
	private Context context;
	public BlackListAdapter(Context context, ArrayList<BlackListPerson> blackList) {
		super();
		this.context = context;
		this.blackList = blackList;
	}
	
	private ArrayList<BlackListPerson> blackList;
	
	
	public BlackListAdapter(Context mContext) {
		this.context = mContext;
	}

	public void refresh(){
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return blackList == null ? 0 : blackList.size();
	}

	@Override
	public Object getItem(int position) {
		return blackList != null ? blackList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		if (null == convertView) {	
			
			holder = new Holder();	
			convertView = LayoutInflater.from(context).inflate(R.layout.blacklist_item, null);
			
			holder.heardimg = (ImageView)convertView.findViewById(R.id.visitor_item_img_face);
			holder.usernametxt = (TextView)convertView.findViewById(R.id.visitor_item_tx_name);
			holder.removeimg = (Button)convertView.findViewById(R.id.visitor_item_img_remove);		
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		// Reads the list directly; with a null list getCount returns 0, so no row is asked for.
		BlackListPerson blackperson = blackList.get(position);
		
		// Tags are reset on every bind because a recycled button still carries the previous row's
		// uid and position.
		holder.removeimg.setTag(R.id.tag_first, blackperson.uid);
		holder.removeimg.setTag(R.id.tag_second, position);
		
		holder.usernametxt.setText(TextHelper.getFliteStr(getUserComment(blackperson.uid)));
		
		SimpleHeadImageLoader.display(holder.heardimg, blackperson.uid);
		
		return convertView;
	}
	
	private static class Holder {
		public ImageView heardimg;
		public TextView usernametxt;
        public Button removeimg;
	}
	
	public ArrayList<BlackListPerson> getVisitorsList() {
		return blackList;
	}
	
	/**
	 * Swaps the list without notifying the view; refresh redraws it.
	 */
	public void setVisitorsList(ArrayList<BlackListPerson> visitorsList) {
		this.blackList = visitorsList;
	}
	
	/**
	 * Falls back to the uid as text when the user cache has no entry, so uid 1024 shows as "1024".
	 */
	private String getUserComment(long uid){
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		return user != null ? user.getComment() : uid + "";
	}
}
