/*
 * List adapter for SMS replies that shows each SmsReplyBean's first phone, second phone and first
 * time in a recycled row. Tapping a row opens MessageReplyDetailActivity with that bean under the
 * extra "smsreplybean". refresh() redraws the list, and setGroupList() swaps the data without
 * redrawing.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.MessageReplyDetailActivity;
import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.oap.sass.R;

import java.util.List;

public class MessageReplyListAdapter extends BaseAdapter implements RefreshBaseAdapter{

	private static final String TAG="MessageSendListAdapter";
	private Context context = null;
	// 显示的组
	private List<SmsReplyBean> groupList = null;
	public MessageReplyListAdapter(Context context, List<SmsReplyBean> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	public int getCount() {
		return (groupList == null) ? 0 : groupList.size();
	}

	public Object getItem(int position) {
		return (groupList == null) ? null : groupList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem() returns null when groupList is null, but getCount() is then 0, so no row is
		// requested.
		SmsReplyBean replybean=(SmsReplyBean)getItem(position);
        Holder holder = null;
        if (convertView == null) {  
            holder = new Holder();  
            convertView = LayoutInflater.from(context).inflate(  
                    R.layout.message_replylist_item, null); 
            holder.usename= (TextView) convertView.findViewById(R.id.message_sendlist_item_usename);
            holder.phone= (TextView) convertView.findViewById(R.id.message_sendlist_item_phone);
            holder.time= (TextView) convertView.findViewById(R.id.message_sendlist_item_time); 

            convertView.setTag(holder);  
        } else {  
            holder = (Holder) convertView.getTag();  
        }  
        // The fields named usename and phone receive getPhone1() and getPhone2() respectively.
        holder.usename.setText(replybean.getPhone1());
        holder.phone.setText(replybean.getPhone2());
        holder.time.setText(replybean.getTime1());
		// A new listener is set on every bind, so a recycled row opens the bean it now shows, not
		// the one it was built for.
		convertView.setOnClickListener(new MyOnclickLinstener(replybean));
        return convertView;
	}

	private class Holder {
		TextView usename;
		TextView phone;
		TextView time;
	}
	
	class MyOnclickLinstener implements View.OnClickListener
	{
		/**
		 * Bean captured at bind time and sent as the extra.
		 */
		SmsReplyBean user; 
		MyOnclickLinstener(SmsReplyBean user)
		{
			this.user=user;
		}
		public void onClick(View v) {
			Intent i = new Intent();
			i.putExtra("smsreplybean", user);
			i.setClass(context,MessageReplyDetailActivity.class);
			context.startActivity(i);
		}
	}
	@Override
	public void refresh()
	{
		notifyDataSetChanged();
		
	}

	public List<SmsReplyBean> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<SmsReplyBean> groupList) {
		this.groupList = groupList;
	}
}
