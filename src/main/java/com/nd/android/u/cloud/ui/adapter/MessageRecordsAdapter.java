/*
 * List adapter that shows each MessageInfo of groupList in a MessageRecordsView, with romovelist
 * as the shared set of checked records. setSelect() checks or unchecks every record and keeps
 * romovelist in step. refresh() redraws after such changes.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.view.widge.MessageRecordsView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageRecordsAdapter extends BaseAdapter implements RefreshBaseAdapter{

	private Context context = null;
	// 显示的组
	private List<MessageInfo> groupList = null;

	private boolean isShowFlag = false;
	
	private ArrayList<MessageInfo> romovelist;
	
	private Handler myHandler;

	public void setShowFlag(boolean showFlag) {
		this.isShowFlag = showFlag;
	}

	public MessageRecordsAdapter(Context context, List<MessageInfo> groupList,ArrayList<MessageInfo> list,Handler handler) {
		this.context = context;
		this.groupList = groupList;
		this.romovelist=list;
		this.myHandler = handler;
	}
	
	public void setSelect(boolean select) {
		// Unselecting empties romovelist before each record's check flag is cleared.
		if (select==false)
		{
			romovelist.clear();
		}
		MessageInfo minfo;
		Iterator i = groupList.iterator();
		while(i.hasNext())
		{
			minfo=(MessageInfo) i.next();
			minfo.setCheck(select);
			
			if (select)
			{
				// contains() keeps a record from being added twice when select-all runs again.
				if (!romovelist.contains(minfo))
				{
					romovelist.add(minfo);
				}
			}
		}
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
		if(convertView==null){  
			// Each new row view gets the shared romovelist and handler, so check changes in a row
			// act on the same list that setSelect() fills.
			convertView =new MessageRecordsView(context,romovelist,myHandler);
        }
		MessageRecordsView friendView=(MessageRecordsView)convertView;
		try {
			MessageInfo info = groupList.get(position);
			friendView.initComponentValue(info,isShowFlag);	
		} catch (Exception e) {
			e.printStackTrace();
		}
        return convertView;
	}

	@Override
	public void refresh()
	{
		notifyDataSetChanged();
		
	}

	public List<MessageInfo> getGroupList() {
		return groupList;
	}

	/**
	 * Replacing the list does not redraw; call refresh() afterwards.
	 */
	public void setGroupList(List<MessageInfo> groupList) {
		this.groupList = groupList;
	}
}
