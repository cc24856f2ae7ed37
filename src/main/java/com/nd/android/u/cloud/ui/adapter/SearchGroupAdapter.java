/*
 * Shows groups as SearchGroupView rows. Each new view is built with the type given to the
 * constructor, which is 0 unless the three-argument form with an int is used. The adapter only
 * holds the list. setList swaps it without notifying, so the caller must call
 * notifyDataSetChanged.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.view.widge.SearchGroupView;

import java.util.List;
import java.util.Map;

public class SearchGroupAdapter extends BaseAdapter {
	private Context context = null;
	
	private List<OapGroup> list = null;
	/**
	 * Fixed at construction. Recycled views keep the type they were built with, so every row in
	 * this adapter shares one type.
	 */
	private int mType = 0;

	public SearchGroupAdapter(Context context, List<OapGroup> list) {
		this.context = context;
		this.list = list;
	}
	
	public SearchGroupAdapter(Context context, List<OapGroup> list, int type) {
		this.context = context;
		this.list = list;
		mType = type;
	}
	
	public SearchGroupAdapter(Context context, List<OapGroup> groupList, Map<String, String> imgUrlMap) {
		super();
		this.context = context;
		this.list = groupList;
	}
	
	@Override
	public int getCount() {
		return this.list == null ? 0 : this.list.size();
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
		// getItem returns null only when the list is null. In that case getCount is 0 and getView
		// is not called.
		final OapGroup group = (OapGroup)getItem(position);
		if(convertView == null){
			convertView = new SearchGroupView(context, mType);
		}
		
		SearchGroupView groupview = (SearchGroupView)convertView;
		// Called on every bind, not only at creation, so a recycled view is refilled with the
		// group now at this position.
		groupview.initComponentValue(group);
		
		return convertView;
	}
	
	class Holder{
		
		ImageView heardimg;
		TextView nicknametext;
		TextView signtext;
		ImageButton addbtn;
	}
	
	public List<OapGroup> getList() {
		return this.list;
	}

	public void setList(List<OapGroup> list) {
		this.list = list;
	}

}
