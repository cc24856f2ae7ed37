/*
 * Adapts a flat list of friend-group entries for a list view, drawing each through a reusable
 * FriendView. The select flag and parent handler are read only when a new FriendView is created,
 * so they must be set before views exist; setList swaps the data without notifying the view.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.view.widge.FriendView;

import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter {
	class Holder {
		CheckBox checkbox;
		ImageView faceImg;
		TextView signText;
		TextView usernameText;

	}

	private Context mcontext = null;
	private ArrayList<OapFriendGroup> mFriendsList = null;
	private boolean selectModule=false;
	private SearchFriendAdapter.ListStatusListener mListener;
	private Handler parendHandler;
	public FriendAdapter(Context _context, ArrayList<OapFriendGroup> groups,
			SearchFriendAdapter.ListStatusListener listener) {
		mcontext = _context;
		mFriendsList = groups;		
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mFriendsList == null ? 0 : mFriendsList.size();
	}

	@Override
	public OapFriendGroup getItem(int position) {
		return (mFriendsList == null && mFriendsList.size() != 0) ? null
				: mFriendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not uids.
		return position;
	}

	public boolean isSelectModule() {
		return selectModule;
	}

	public void setSelectModule(boolean selectModule) {
		this.selectModule = selectModule;
	}
	public void setHandler(Handler parentHandler){
		this.parendHandler=parentHandler;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=new FriendView(mcontext, null, selectModule, parendHandler);
		}
		OapFriendGroup ofg = getItem(position);
		// The row's tag holds the friend's uid so clicks can recover it.
		long fid = ofg.getUid();
		
		FriendView friendView=(FriendView) convertView;
		convertView.setTag(fid);
		// The listener's canToLoadHeader answer is passed on each bind, so it is asked again for
		// every row shown.
		friendView.initComponentValue(ofg.getUid(),ofg.getFgid(), mListener.canToLoadHeader());

		return convertView;
	}
	public boolean isSelected(){
		return selectModule;
	}
	public void setList(ArrayList<OapFriendGroup> _list){
		mFriendsList = _list;
	}
	
}
