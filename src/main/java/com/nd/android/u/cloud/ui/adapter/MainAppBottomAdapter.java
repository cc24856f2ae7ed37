package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.oap.sass.R;

import java.util.List;

/**
 * Bottom bar of apps, showing per-app badges chosen by app id.
 */
public class MainAppBottomAdapter extends BaseAdapter  {
	
	//定义Context 
	private Context mContext; 
	public List<OapApp> mAppList = null;
	
	public List<OapApp> getmAppList() {
		return mAppList;
	}

	public void setmAppList(List<OapApp> mAppList) {
		this.mAppList = mAppList;
	}

	public MainAppBottomAdapter(Context ct) 
	{ 
		mContext = ct; 
	} 
	
	public List<OapApp> getAppList() {
		return mAppList;
	}
	
	@Override
	public int getCount() {
		return mAppList==null?0:mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		if(mAppList!=null &&position<mAppList.size()) {
			object = mAppList.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Holder holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.app_bottom_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.app_img);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			holder.countText = (TextView) convertView.findViewById(R.id.app_msg_count);
			holder.newapp = (TextView) convertView.findViewById(R.id.newver_image);
			convertView.setTag(holder);
		}

		Holder holder = (Holder) convertView.getTag();
		// mAppList is non-null here, because getCount returns 0 when it is null.
		OapApp app = mAppList.get(position);
		if (app.getRes()!=0) {
			holder.image.setImageResource(app.getRes());
		}
		
		// The global message count is read on every bind; notifyDataSetChanged is needed to update
		// the badge.
		int messageCount = MessageQueue.getInstance().getMessageCount();
		
		// App 1 shows the message count and app 3 the new-version marker. Every branch sets both
		// views' visibility, so a recycled item never keeps another app's badge.
		if (app.getAppid()==1) {
			if(messageCount!=0){				
				holder.countText.setVisibility(View.VISIBLE);
				holder.countText.setText(messageCount+""); 
			}
			else{
				holder.countText.setVisibility(View.GONE);
				
			}
			holder.newapp.setVisibility(View.GONE);

		}
		else if(app.getAppid()==3)
 		{
			if (app.isHasnewver())
 			{
				holder.newapp.setVisibility(View.VISIBLE);

 			}else
 			{
 				holder.newapp.setVisibility(View.GONE);

 			}
			holder.countText.setVisibility(View.GONE);
		}
		else{
			holder.countText.setVisibility(View.GONE);
			holder.newapp.setVisibility(View.GONE);
		}
		holder.name.setText(app.getName());

		return convertView;
	}
	class Holder {
		ImageView image;
		TextView name;
		TextView countText;
		TextView newapp;
	}
}
