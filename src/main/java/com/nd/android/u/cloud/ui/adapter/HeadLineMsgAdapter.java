/*
 * Lists headline system messages, each row showing a fixed system icon, the message body rendered
 * from HTML and a formatted send time. The owner fills the list with addData or setList, empties
 * it with setClearList and shows the changes by calling refresh, since none of those methods
 * redraw by themselves.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.utils.TimeUtils;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HeadLineMsgAdapter extends BaseAdapter implements BaseRefreshAdapter {

	private List<ImsMessage> list = null;
	private Activity mContext = null;

	public HeadLineMsgAdapter(Activity context) {
		mContext = context;
		list = new ArrayList<ImsMessage>();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return position;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		ImsMessage msg = list.get(position);
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.headline_msg_item, null);
			holder.contentText = ((TextView) convertView.findViewById(R.id.headline_msg_item_content));
			holder.logoImg = (ImageView) convertView.findViewById(R.id.headline_msg_item_face);
			holder.timeText = (TextView) convertView.findViewById(R.id.headline_msg_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// When the text contains SPLITTITLE, only the part after its first occurrence is shown:
		// parsed as HTML, flattened to plain text, then passed through the smiley helper; for
		// "head"+SPLITTITLE+"body" the row shows "body". The limit of -1 keeps trailing empty
		// parts, so index 1 exists even when the separator ends the text.
		if(msg.getText() != null && msg.getText().indexOf(ImsMessage.SPLITTITLE) != -1){
			holder.contentText.setText(Smileyhelper.getInstance().getHtml(Html.fromHtml(msg.getText().split(ImsMessage.SPLITTITLE, -1)[1]).toString()));
		}else{
			holder.contentText.setText(Html.fromHtml(msg.getText()));
		}
		holder.timeText.setVisibility(View.VISIBLE);
		Calendar calendar = Calendar.getInstance();
		// The message time is in seconds; multiplying by the long 1000L gives milliseconds without
		// int overflow, so 100 becomes 100000.
		calendar.setTimeInMillis(msg.getTime() * 1000L);
		holder.timeText.setText(TimeUtils.parseDate(calendar.getTime(),1));
		holder.logoImg.setImageResource(R.drawable.system_msg);
		return convertView;
	}

	/**
	 * 是否显示时间
	 * 
	 * @param preDate
	 * @param date
	 * @return
	 */
	public boolean showTime(Date preDate, Date date) {
		// With no previous date the time is always shown; otherwise the rule is whatever
		// TimeUtils.comparent decides.
		if (preDate == null)
			return true;
		boolean flag = TimeUtils.comparent(preDate, date);
		return flag;
	}


	private static class Holder {
		ImageView logoImg;
		TextView timeText;
		TextView contentText;
	}


	public List<ImsMessage> getList() {
		return list;
	}

	/**
	 * The given list is stored as is, so addData afterwards adds into the caller's list; null is
	 * accepted and addData creates a new list.
	 */
	public void setList(List<ImsMessage> list) {
		this.list = list;
	}

	public void setClearList() {
		if (list != null)
			list.clear();
	}

	public void addData(ImsMessage msg) {
		if(list == null){
			list = new ArrayList<ImsMessage>();
		}
		list.add(msg);
	}
	
	public void refresh(){
		notifyDataSetChanged();
	}

}
