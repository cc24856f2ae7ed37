/*
 * Lists chat rows from a DetailEntity list, binding each row to a MessageView that is reused when
 * convertView already is one. setList keeps the caller's list reference and notifies at once. Each
 * bind decides whether to show a time header by comparing the row's date with the previous row's.
 * Every entity must hold a message, since getDate reads it.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.ui.widge.MessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录列表：每行一个 MessageView；与上一条相隔超过 5 分钟时显示时间
 */
public class MessageAdapter extends BaseAdapter {

	private static final long SHOW_TIME_SPAN = 5 * 60 * 1000;

	private Context mContext;
	private Handler mHandler;
	private int mModule;
	private int mShowFace;
	private List<DetailEntity> mList = new ArrayList<DetailEntity>();
	private MessageView.onToggledListener mToggledListener;

	public MessageAdapter(Context context, int showFace, Handler handler, int module) {
		mContext = context;
		mShowFace = showFace;
		mHandler = handler;
		mModule = module;
	}

	public void setList(List<DetailEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public List<DetailEntity> getList() {
		return mList;
	}

	/**
	 * 0 不显示头像(单聊)，1 显示
	 */
	public void setShowFace(int showFace) {
		mShowFace = showFace;
	}

	public void setOnToggledListener(MessageView.onToggledListener listener) {
		mToggledListener = listener;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageView view = convertView instanceof MessageView ? (MessageView) convertView
				: new MessageView(mContext, mHandler, mModule);
		DetailEntity entity = mList.get(position);
		// The first row always shows the time. Otherwise the gap must exceed 300000 ms: 10:00:00
		// then 10:05:01 gives 301000 and shows the time, while exactly 5 minutes or an earlier
		// date does not.
		boolean showTime = position == 0 || entity.getDate().getTime()
				- mList.get(position - 1).getDate().getTime() > SHOW_TIME_SPAN;
		// Set on every bind because a recycled view may still hold the listener from an earlier
		// adapter setup.
		view.setOnToggledListener(mToggledListener);
		view.initDetailEntity(entity, mShowFace, showTime, position);
		return view;
	}
}
