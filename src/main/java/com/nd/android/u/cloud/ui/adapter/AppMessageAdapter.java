/*
 * Lists the messages of one app, identified by appid and code. Each message is drawn by an
 * AppMessageView built for that app and refilled from its message on every bind. Messages are
 * appended with addData or replaced through setList, setClearList empties the list, and refresh
 * redraws it.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.TimeUtils;
import com.nd.android.u.cloud.view.widge.AppMessageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppMessageAdapter extends BaseAdapter implements BaseRefreshAdapter {
	private Activity mContext;
	private int appid;
	private String code;
	private List<ImsMessage> list;
	
	public AppMessageAdapter(Activity mContext,int appid,String code) {
		super();
		this.appid = appid;
		this.code = code;
		this.mContext = mContext;
		list = new ArrayList<ImsMessage>();
	}

	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImsMessage msg = list.get(position);
		if(convertView==null)
		{
			// New views are created with this adapter's appid and code, so every row is bound to
			// the same app.
			convertView = new AppMessageView(mContext,appid,code);
		}
		AppMessageView messageView = (AppMessageView) convertView;
		messageView.initMessageDetail(msg);
		return convertView;
	}
	
	
	/**
	 * 如果是第一个Item项就显示时间
	 * 否则由TimeUtils.comparent比较本次时间与上次时间决定是否显示
	 * @param pre
	 * @param date
	 * @return
	 */
	public boolean showTime(Date pre,Date date)
	{
		boolean flag = false;
		if(pre==null)
		{
			flag = true;
		}else
		{
			flag = TimeUtils.comparent(pre, date);
		}
		return flag;
		
	}
	
	public List<ImsMessage> getList() {
		return list;
	}

	public void setList(List<ImsMessage> list) {
		this.list = list;
	}
	
	public void setClearList()
	{
		if(list!=null)
			list.clear();
	}

	public void addData(ImsMessage msg) {
		// The list is created again when setList(null) has removed it, so adding after that still
		// works.
		if(list==null)
		{
			list = new ArrayList<ImsMessage>();
		}
		list.add(msg);
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}
}
