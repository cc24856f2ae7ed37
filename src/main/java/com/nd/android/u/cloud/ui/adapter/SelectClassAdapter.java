/*
 * Lists classes as SelectClassView rows. Each row is built with the same selected-class list and
 * Handler that the caller passed in, so all rows share one selection list. getList and
 * getGroupList return the same list. setList swaps it without notifying, so the caller must call
 * refresh afterwards.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.view.widge.SelectClassView;

import java.util.ArrayList;
import java.util.List;

public class SelectClassAdapter extends BaseAdapter implements RefreshBaseAdapter {

	private static final String TAG = "SelectClassAdapter";
	private Context context = null;
	private List<OapClass> classList;
	/**
	 * The caller's own list object is kept, and every row view receives this same reference, so
	 * changes the rows make to it are visible to the caller.
	 */
	private ArrayList<OapClass> selectclasslist;
	private Handler myHandler;
	
	public SelectClassAdapter(Context context ,List<OapClass> classList,ArrayList<OapClass> selectclasslist,Handler handler) {
		this.context = context;
		this.classList = classList;
		this.selectclasslist = selectclasslist;
		this.myHandler = handler;
	}
	
	public List<OapClass> getList() {
		return this.classList;
	}
	
	@Override
	public int getCount() {
		return this.classList == null ? 0 : this.classList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.classList == null ? null : this.classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// The selection list and Handler are given only when a view is first built. A recycled
			// view keeps the references it was created with.
			convertView = new SelectClassView(context,this.selectclasslist,this.myHandler);
		}
    	SelectClassView classView = (SelectClassView)convertView;
    	// Any exception while filling the row is printed, and the view is returned with whatever
    	// content it already had.
    	try{
    		OapClass oapclass = this.classList.get(position);
    		
    		classView.initComponentValue(oapclass);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return convertView;
	}

	public List<OapClass> getGroupList() {
		return classList;
	}
	
	public void setList(List<OapClass> list) {
		this.classList = list;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}
}
