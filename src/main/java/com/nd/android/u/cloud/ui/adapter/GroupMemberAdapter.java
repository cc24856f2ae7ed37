/*
 * Adapts a list of group member relations to GroupMemberView rows, handing each row its member,
 * its position, the show flag and the scrolling flag. The list is the adapter's own copy, filled
 * by setMemberList, and nothing is drawn until that runs because getCount is 0 while it is null.
 * Head images that finish loading call back into refresh, which redraws the whole list. Callers
 * change the show or scrolling flag and then call refresh to make the rows render differently.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.view.widge.GroupMemberView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter implements BaseRefreshAdapter{
	private List<OapGroupRelation> memberList = null;
	private Handler handler=null;
	private Context context=null;
	private boolean isShowFlag=false;
	private String groupkeypre=null;
	private ProgressDialog init_dialog=null;
	private boolean isScrollIng = false;

	/**
	 * Any head image that arrives, whichever picture it is, causes a full redraw through refresh.
	 */
	private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
		@Override
		public void refresh(String pictureId,boolean isToGray, Bitmap bitmap) {
			GroupMemberAdapter.this.refresh();
		}
	};
	public GroupMemberAdapter(Context context,String groupkeypre,Handler handler,ProgressDialog init_dialog){
		this.handler=handler;
		this.groupkeypre=groupkeypre;
		this.context=context;
		this.init_dialog=init_dialog;
	}
	public boolean isScrollIng() {
		return isScrollIng;
	}
	public void setScrollIng(boolean isScrollIng) {
		this.isScrollIng = isScrollIng;
	}
	public boolean isShowFlag() {
		return isShowFlag;
	}

	public void setShowFlag(boolean isShowFlag) {
		this.isShowFlag = isShowFlag;
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		return memberList==null?0:memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList!=null?memberList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// New rows get the shared callback, handler, group key prefix and dialog once;
			// recycled rows are only rebound with the new member.
			convertView = new GroupMemberView(context,callback,handler,groupkeypre,init_dialog);
		}
		GroupMemberView groupmemberView=(GroupMemberView)convertView;
		// Reached only after setMemberList has run, because getCount returns 0 while the list is
		// null.
		OapGroupRelation member  = memberList.get(position);
		groupmemberView.initComponentValue(member,isShowFlag,position,isScrollIng);
		return convertView;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	public List<OapGroupRelation> getMemberList() {
		return memberList;
	}
	
	/**
	 * Entries are copied into a list the adapter keeps and reuses after the first call, so later
	 * changes to the caller's list do not show; nothing is redrawn here, so callers follow with
	 * refresh.
	 */
	public void setMemberList(List<OapGroupRelation> memberList) {
		if(null==this.memberList)
			this.memberList = new ArrayList<OapGroupRelation>();
		else
			this.memberList.clear();
		
		this.memberList.addAll(memberList);
	}
}
