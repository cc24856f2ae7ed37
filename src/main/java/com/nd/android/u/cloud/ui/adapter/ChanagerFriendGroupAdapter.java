/*
 * Lists friend groups by name and can drop the group whose id matches the gid given at
 * construction. The list is kept by reference, so removeFriendGroup changes the caller's list too,
 * and refresh must follow for the view to redraw.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.oap.sass.R;

import java.util.Iterator;
import java.util.List;

public class ChanagerFriendGroupAdapter extends BaseAdapter {

	private static final String TAG = "FriendGroupAdapter";
	private Context context = null;
	private List<OapFriendGroup> groupList = null;
	
	private int gid;
	
	public ChanagerFriendGroupAdapter(Context context, List<OapFriendGroup> groupList,int gid) {
		this.context = context;
		this.groupList=groupList;
		this.gid=gid;
	}
	
	public void removeFriendGroup()
	{
		if(groupList == null || groupList.size() == 0)
		{
			return;
		}
		
		// The flag is needed because after a full loop with no match, friendGroup still holds the
		// last element, which must not be removed.
		boolean isminus=false;
		OapFriendGroup friendGroup = null;
		Iterator<OapFriendGroup> iter = groupList.iterator();
		
		while(iter.hasNext()) {
			friendGroup = iter.next();
			if(friendGroup.getFgid()==gid) {
				isminus=true;
				break;
			}
		}
		if(isminus) {
			// Only the one matched group is removed; any later groups with the same gid stay.
			groupList.remove(friendGroup);
		}
	}
	
	@Override
	public int getCount() {	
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

		// The name TextView itself is the tag, since each row has only that one child to bind.
		if (null == convertView) 
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.change_friend_group_item, null);
			TextView nametext = (TextView)convertView.findViewById(R.id.change_friend_group_item_tx_name);
            convertView.setTag(nametext);
        }
		TextView nametext = (TextView)convertView.getTag();
		OapFriendGroup friendgroup = groupList.get(position);			
		nametext.setText(friendgroup.getName());
		
		return convertView;
	}

	public List<OapFriendGroup> getGroupList() {
	    return groupList;
    }

	public void setGroupList(List<OapFriendGroup> groupList) {
	    this.groupList = groupList;
    }

	public void refresh() {
	    notifyDataSetChanged();    
    }

}
