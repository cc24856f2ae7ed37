/*
 * Binds a list of SmsQueryDetailBean records to ListView rows, and each row shows a name, phone,
 * send status and time. getView inflates the row layout once for each recycled view and keeps its
 * four TextViews in a Holder stored as the view's tag, so later binds skip the lookups. The list
 * passed in is kept as is. After changing it or swapping it with setGroupList, the caller must
 * call refresh so the ListView reads getCount again and redraws.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.SmsQueryDetailBean;
import com.nd.android.u.oap.sass.R;

import java.util.List;

public class MessageSendListAdapter extends BaseAdapter implements RefreshBaseAdapter{
			
	private static final String TAG = "MessageSendListAdapter";
	private Context context = null;
	private List<SmsQueryDetailBean> groupList = null;
	
	public MessageSendListAdapter(Context context ,List<SmsQueryDetailBean> groupList) {
		this.context = context;
		this.groupList = groupList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never asks getView for a row and the null
		// from getItem is never used.
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList == null ? null : groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SmsQueryDetailBean user = (SmsQueryDetailBean) getItem(position);
		
		if (convertView == null){
			Holder holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_sendlist_item, null);
			holder.usename = (TextView) convertView.findViewById(R.id.message_sendlist_item_usename);
			holder.phone = (TextView) convertView.findViewById(R.id.message_sendlist_item_phone);
			holder.status= (TextView) convertView.findViewById(R.id.message_sendlist_item_status);
			holder.time= (TextView) convertView.findViewById(R.id.message_sendlist_item_time);
			
			convertView.setTag(holder);
		}
		
		// Every view this adapter inflates gets a Holder tag, so a recycled view always has one to
		// reuse. All four fields are set on every bind, because a recycled row still shows the
		// previous record's values until they are overwritten.
		final Holder holder = (Holder)convertView.getTag();
		String username = user.getUsername();
		// An empty username shows the unknown string instead of a blank name cell.
		if(TextHelper.isEmpty(username)){
			holder.usename.setText(R.string.unknow);
		}else{
			holder.usename.setText(username);
		}
		holder.phone.setText(user.getPhone());
		// Only a status of exactly 1 counts as success. Any other value, such as 0 or 2, shows the
		// failure text. The colour is set in both branches so that a recycled row does not keep
		// the colour of the record it showed before.
		if(user.getStatus() == 1){
			holder.status.setText(R.string.send_addfriend_success);
			holder.status.setTextColor(0xff353939);
		}else{
			holder.status.setText(R.string.send_fail);
			holder.status.setTextColor(0xffff0000);
		}
		
		holder.time.setText(user.getTime2());
		
		return convertView;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
		
	}

	private class Holder{
		TextView usename;
		TextView phone;
		TextView status;
		TextView time;
	}

	public List<SmsQueryDetailBean> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<SmsQueryDetailBean> groupList) {
		this.groupList = groupList;
	}
}
