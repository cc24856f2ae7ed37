/*
 * Backs an expandable friend list: each group is an OapFriendGroup drawn by a FriendGroupView, and
 * its children are the friend ids in that group's fid list, each drawn by a FriendView. The
 * adapter keeps its own group list, filled by the constructor and replaced through
 * setFriendGroupList or refresh(List), which then notifies the view. The select flag and parent
 * handler are read only when a new FriendView is created, so they must be set before children are
 * first shown.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nd.android.u.chat.image.ProfileImageCacheCallback;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.view.widge.FriendGroupView;
import com.nd.android.u.cloud.view.widge.FriendView;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupAdapter extends BaseExpandableListAdapter implements
		ExpandableRefreshAdapter {

	private boolean selectModule=false;
	private Handler parendHandler;

	/**
	 * Redraws the whole list whenever this callback is told an image has loaded.
	 */
	private ProfileImageCacheCallback callback = new ProfileImageCacheCallback() {
		
		@Override
		public void refresh(String url, Bitmap bitmap) {
			FriendGroupAdapter.this.refresh();
		}
	};
	
	public boolean isSelectModule() {
		return selectModule;
	}

	public void setSelectModule(boolean selectModule) {
		this.selectModule = selectModule;
	}

	private List<OapFriendGroup> friendGroupList = null;
	private Context mcontext;

	public FriendGroupAdapter(Context context, List<OapFriendGroup> friendGroupList) {
		// Copies the caller's entries into a new list, so later changes to the caller's list do
		// not reach the adapter until passed in again.
		this.friendGroupList = new ArrayList<OapFriendGroup>();
		if (friendGroupList != null) {
			this.friendGroupList.addAll(friendGroupList);
		}
		mcontext = context;
	}
	/**
	 * Returns null for positions past the end instead of throwing.
	 */
	public OapFriendGroup get(int position){

		if(friendGroupList == null || friendGroupList.size() <= position)
			return null;
		
		return friendGroupList.get(position);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Null when the group index is out of range, the group is null, or the child index is past
		// its fid list; otherwise the friend id.
		return (friendGroupList != null && groupPosition < friendGroupList
				.size()) ? (friendGroupList.get(groupPosition) == null ? null
				: (friendGroupList.get(groupPosition).getFidList().size() <= childPosition ? null
						: friendGroupList.get(groupPosition).getFidList()
								.get(childPosition)))
				: null;
	}

	@Override
	public long getChildId(int childPosition, int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int index) {
		return (friendGroupList == null ? 0 : (friendGroupList
				.get(index).getFidList() == null ? 0 : friendGroupList
				.get(index).getFidList().size()));
	}

	@Override
	public Object getGroup(int index) {
		return (friendGroupList != null && index < friendGroupList.size()) ? friendGroupList
				.get(index)
				: null;
	}

	@Override
	public int getGroupCount() {
		return friendGroupList == null ? 0 : friendGroupList.size();
	}

	@Override
	public long getGroupId(int index) {
		return index;
	}

	@Override
	public View getGroupView(int position, boolean flag, View convertView,
			ViewGroup parent) {
		OapFriendGroup friendgroup = friendGroupList.get(position);
		if (convertView == null) {
			convertView = new FriendGroupView(mcontext);
		}
		((FriendGroupView) convertView).initComponentValue(friendgroup);
		return convertView;
	}

	public TextView getTextView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		return textView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if(convertView==null){
			convertView=new FriendView(mcontext, null,selectModule,parendHandler);
		}
		// Binds only while the child index is inside the group's fid list.
		if (friendGroupList.get(groupPosition).getFidList().size() > childPosition) {
			long fid = friendGroupList.get(groupPosition).getFidList()
					.get(childPosition);

			int fgid = friendGroupList.get(groupPosition).getFgid();
		
			FriendView friendView=(FriendView) convertView;
			// Tags and binds with the friend id and the group's fgid; head image loading is always
			// allowed here.
			convertView.setTag(fid);
			friendView.initComponentValue(fid, fgid,true);
		}
		return convertView;
	}

	public void setFriendGroupList(List<OapFriendGroup> friendGroupList) {
		if(this.friendGroupList!=null){
			// Clears and refills the same list object, so the adapter keeps one list instance
			// across updates.
			this.friendGroupList.clear();
			this.friendGroupList.addAll(friendGroupList);
		}else{
			this.friendGroupList = new ArrayList<OapFriendGroup>();
		}
	}
	public void refresh() {
		
		
		
		notifyDataSetChanged();
	}

	public void refresh(List<OapFriendGroup> friendGroupList) {
		setFriendGroupList(friendGroupList);
		refresh();
	}
	
	public void setHandler(Handler parentHandler){
		this.parendHandler=parentHandler;
	}
}
