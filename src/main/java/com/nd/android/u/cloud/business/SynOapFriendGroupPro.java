/*
 * Downloads the current user's friend groups and their members into the local database. Each
 * group's relation rows are deleted before its members are inserted again. loadOapFriendGroups
 * does members and then the group table. loadOapFriends does members only, for groups the caller
 * already has. onlyLoadOapFriendGroups does the group table only. HttpException goes to the
 * caller, so groups handled before a failure stay written.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.FriendRelation;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.manager.OapFriendGroupManager;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

public class SynOapFriendGroupPro {
	private static final String TAG = "SynOapFriendGroupPro";
	private static SynOapFriendGroupPro instance = new SynOapFriendGroupPro();
	
	private SynOapFriendGroupPro(){
		
	}
	
	public static SynOapFriendGroupPro getInstance(){
		return instance;
	}
	
	/**
	 * If the group list fetch throws, nothing local is touched. Member and relation rows are
	 * written group by group, and the group table is cleared and saved only after all groups are
	 * done.
	 */
	public void loadOapFriendGroups(long uid) throws HttpException {
		List<OapFriendGroup> friendGroupList = OapComFactory.getInstance().getOapFriendGroupcom().getFriendList();
		if (friendGroupList != null) {
			for (OapFriendGroup friendGroup : friendGroupList) {
				friendGroup.setUid(GlobalVariable.getInstance().getUid());
				List<OapUser> friendList = new ArrayList<OapUser>();
				// The member call fills friendList in place, so a fresh list is built for each
				// group.
				OapComFactory.getInstance().getOapFriendGroupcom().getFriendListMember(friendList, friendGroup.getFgid(), -1, uid);
				// Relations are deleted under the group's uid, which was just set to the current
				// global uid.
				DaoFactory.getInstance().getFriendRelationDao().deleteFriendRelationByGroup(friendGroup.getUid(), friendGroup.getFgid());
				if (friendList != null) {
					for (OapUser friend : friendList) {
						DaoFactory.getInstance().getOapUserDao().insertFriend(friend);
						FriendRelation fr = new FriendRelation(friend.getUid(),
								friend.getFid(), friendGroup.getFgid(),
								friend.getNote());
						DaoFactory.getInstance()
								.getFriendRelationDao()
								.insertFriendRelation(fr);
					}
				}
				friendGroup.setFriendList(friendList);
			}	
		}
		// This clear runs even when the fetch gave no list, and the manager then saves whatever
		// list came back.
		DaoFactory.getInstance().getOapFriendGroupDao().
				deleteFriendGroups(GlobalVariable.getInstance().getUid());
		OapFriendGroupManager.getInstance().saveFriendGroupsToDB(friendGroupList);
	}
	
	public void loadOapFriends(List<OapFriendGroup> friendGroupList,long uid) throws HttpException {
		if (friendGroupList != null) {
			for (OapFriendGroup friendGroup : friendGroupList) {
				friendGroup.setUid(GlobalVariable.getInstance().getUid());
				List<OapUser> friendList = new ArrayList<OapUser>();
				OapComFactory.getInstance().getOapFriendGroupcom().getFriendListMember(friendList, friendGroup.getFgid(), -1, uid);
				// Unlike loadOapFriendGroups, relations are deleted under the uid argument, and
				// the group table is left unchanged.
				DaoFactory.getInstance().getFriendRelationDao().deleteFriendRelationByGroup(uid, friendGroup.getFgid());
				if (friendList != null) {
					for (OapUser friend : friendList) {
						DaoFactory.getInstance().getOapUserDao().insertFriend(friend);
						FriendRelation fr = new FriendRelation(friend.getUid(),
								friend.getFid(), friendGroup.getFgid(),
								friend.getNote());
						DaoFactory.getInstance()
								.getFriendRelationDao()
								.insertFriendRelation(fr);
					}
				}
				friendGroup.setFriendList(friendList);
			}	
		}
	}
	
	public List<OapFriendGroup> onlyLoadOapFriendGroups(long uid) throws HttpException {
		List<OapFriendGroup> friendGroupList = OapComFactory.getInstance()
				.getOapFriendGroupcom().getFriendList();
		// The group table is cleared under the current global uid, but new rows are stamped with
		// the uid argument, so the two must match for the old rows to be replaced.
		DaoFactory.getInstance().getOapFriendGroupDao().deleteFriendGroups(GlobalVariable.getInstance().getUid());
		if (friendGroupList != null) {
			for (OapFriendGroup oapFriendGroup : friendGroupList) {
				oapFriendGroup.setUid(uid);
				DaoFactory.getInstance().getOapFriendGroupDao().insertFriendGroup(oapFriendGroup);
			}
		}
		return friendGroupList;
	}
	
	
}
