/*
 * Tracks the ids picked in a member selection as one shared instance. It refuses ids that appear
 * in users, a list of existing group relations set by the caller. addUid and toggle consult
 * hasMember and show a toast before refusing, and init clears the picks and drops users.
 */
package com.nd.android.u.cloud.data;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectedMemberQueue {
	private static SelectedMemberQueue instance;
	private ArrayList<Long> list = new ArrayList<Long>();
	private List<OapGroupRelation> users = new ArrayList<OapGroupRelation>();

    private SelectedMemberQueue(){
	}
	
	public static SelectedMemberQueue getInstance() {
		if (instance == null) {
			instance = new SelectedMemberQueue();
		}
		return instance;
	}
	
	
	public void initSelected(ArrayList<Long> list){
		// The caller's list is kept, not copied, so later edits on either side are shared; null
		// gives an empty list.
		this.list = list;
		if(list == null){
			this.list = new ArrayList<Long>();
		}
		
	}

	public void init(){
		if(list!=null){
			list.clear();
		}
		// After this, hasMember finds nobody until setUsers is called again.
		users = null;
	}
	
	public boolean isContians(long selectedId){
		return list.contains(selectedId);
	}
	
	public boolean addUid(long selectedId){
		if(hasMember(selectedId)){
			ToastUtils.display(OapApplication.getContext(), R.string.member_exit_already);
			return false;
		}
		
		if(!list.contains(selectedId)){
			list.add(selectedId);
		}
		return true;
	}
	
	public void removeUid(long selectedId) {
		if(list.contains(selectedId)){
            // Long.valueOf makes this remove by value rather than by index.
            list.remove(Long.valueOf(selectedId));
		}
	}

	/**
	 * 在选择某人时,如果list中包含,则删除,反之,如果不包含则加入到list中
	 * 
	 * @param uid
	 */
	public boolean toggle(long uid) {
		// Deselecting never consults users; only adding an id does.
		if (list.contains(uid)) {
			list.remove(Long.valueOf(uid));
		} else {
			if(hasMember(uid)){
				ToastUtils.display(OapApplication.getContext(), R.string.member_exit_already);
				return false;
			}
			list.add(uid);
		}
		return true;
	}
	
	public ArrayList<Long> getList() {
		return list;
	}

	public List<OapGroupRelation> getUsers() {
		return users;
	}

	public void setUsers(List<OapGroupRelation> users) {
		this.users = users;
	}
	
	public boolean hasMember(long uid){
		boolean hasMember = false;
		if(users != null){
			Iterator<OapGroupRelation> iterator = users.iterator();
			while(iterator.hasNext()){
				OapGroupRelation ogr = iterator.next();
				if(ogr.getFid() ==uid){
					hasMember = true;
					break;
				}
			}
		}
		return hasMember;
	}
	
	
}
