/*
 * Holds the current user's friend groups in memory and mirrors each edit to the database through
 * DAOs from DaoFactory. The list comes from the caller, or from OapFriendGroupPro for the global
 * uid in the one-argument constructor, and either way a recent-contact group is appended. Lookups
 * skip the online and recent groups. Edit methods first call validateFriendGroup so
 * friendGroupList is not null, then change a group's fid list and the stored friend relation. User
 * details are read from UserCacheManager and written through the user DAO.
 */
package com.nd.android.u.cloud.data;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.FriendRelation;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.OapFriendGroupPro;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.ComparatorUser;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 好友分组信息
 * 
 */
public class FriendGroups {
	private List<OapFriendGroup> friendGroupList; // 用户好友分组的列表
	private long uid; // 用户ID
	private static final String TAG = null;
	/**
	 * Static and reassigned by each constructor call, so every instance shares the last
	 * ComparatorUser.getInstance() result.
	 */
	public static ComparatorUser comparator;
	
	public void setUid(long uid) {
		this.uid = uid;
	}

	public FriendGroups(long id, List<OapFriendGroup> friendGroupList) {
		this.uid = id;
		this.friendGroupList = friendGroupList;
		comparator = ComparatorUser.getInstance();
		// Runs on every construction, so the recent-contact group is appended after the loaded
		// groups; a null list is replaced by a new one first.
		addRecentUsers();
	}
	/**
	 * 创建最近联系人分组
	 */
	public void addRecentUsers() {
		if (friendGroupList == null) {
			friendGroupList = new ArrayList<OapFriendGroup>();
		}

		OapFriendGroup recentUsers = new OapFriendGroup();
		recentUsers.setFgid(OapFriendGroup.RECENTGROUPGID);
		recentUsers.setName(OapApplication.getContext().getResources()
				.getString(R.string.recent_contact));
		friendGroupList.add(recentUsers);
	}

	/**
	 * Returns the first ordinary group whose fid list holds fid, or -1; the online and recent
	 * groups are never reported.
	 */
	public int findFgidByFid(long fid) {
		int fgid = -1;
		if (friendGroupList != null) {
			for (OapFriendGroup friendGroup : friendGroupList) {
				if (friendGroup.getFgid() == OapFriendGroup.ONLINEGROUPGID
						|| friendGroup.getFgid() == OapFriendGroup.RECENTGROUPGID
						|| friendGroup.getFidList() == null)
					continue;

				for (Long fidtemp : friendGroup.getFidList()) {
					// fidtemp is unboxed here, so ids compare by value rather than by Long
					// identity.
					if (fidtemp == fid) {
						fgid = friendGroup.getFgid();
						return fgid;
					}
				}
			}
		} 

		return fgid;
	}

	public OapFriendGroup getFriendGroupByGid(int gid) {
		if (friendGroupList != null) {
			for (OapFriendGroup friendGroup : friendGroupList) {
				if (friendGroup.getFgid() == OapFriendGroup.ONLINEGROUPGID
						|| friendGroup.getFgid() == OapFriendGroup.RECENTGROUPGID
						|| friendGroup.getFidList() == null)
					continue;

				// The online and recent groups, and any group with a null fid list, are never
				// returned even when their fgid equals gid.
				if (friendGroup.getFgid() == gid) {
					return friendGroup;
				}
			}
		}

		return null;
	}
	
	public synchronized boolean containsGroupTitle(String grouptitle) {
		if (grouptitle != null) {
			// Assumes friendGroupList is set; names are compared exactly and case-sensitively.
			Iterator<OapFriendGroup> iter = friendGroupList.iterator();
			OapFriendGroup group = null;
			while (iter.hasNext()) {
				group = iter.next();
				if (group.getName().equals(grouptitle)) {
					return true;
				}
			}
		}
		return false;
	}

	public int getCountFriend() {
		int count = 0;
		if (friendGroupList != null) {
			for (OapFriendGroup friendGroup : friendGroupList) {
				if (friendGroup.getFgid() == OapFriendGroup.ONLINEGROUPGID)
					continue;

				if (friendGroup.getFgid() == OapFriendGroup.RECENTGROUPGID) {
					count += friendGroup.getChildSize();
				}
			}
		} 

		return count;
	}

	/**
	 * 获取所有好友ID
	 * 
	 * @return
	 */
	public List<Long> getAllFriends() {
		List<Long> allFriendList = new ArrayList<Long>();
		if (friendGroupList != null) {
			for (OapFriendGroup friendGroup : friendGroupList) {
				if (friendGroup.getFgid() == OapFriendGroup.ONLINEGROUPGID)
					continue;

				if (friendGroup.getFgid() == OapFriendGroup.RECENTGROUPGID) {
					allFriendList.addAll(friendGroup.getFidList());
				}
			}
		}
		return allFriendList;
	}

	public long[] getAllFids() {
		List<Long> allFriendList = getAllFriends();
		long[] friends = new long[allFriendList.size()];
		int index = 0;
		for (Long friendid : allFriendList) {
			friends[index++] = friendid;
		}
		return friends;
	}

	/**
	 * 获取好友分组列表
	 */
	public List<OapFriendGroup> getFriendGroupList() {
		if (friendGroupList == null) {
			friendGroupList = new ArrayList<OapFriendGroup>();
		}
		return friendGroupList;
	}

	public void setFriendGroupList(List<OapFriendGroup> friendGroupList) {
		this.friendGroupList = friendGroupList;
	}

	public FriendGroups(long userid) {
		this(userid, OapFriendGroupPro.getInstance().getFriendGroupListByDB(
				GlobalVariable.getInstance().getUid()));
	}

	/**
	 * 添加好友组
	 * 
	 * @param friendGroup
	 */
	public void addFriendGroup(OapFriendGroup friendGroup) {
		// The group is added in memory first and then inserted through the friend group DAO.
		validateFriendGroup();
		friendGroupList.add(friendGroup);
		DaoFactory.getInstance().getOapFriendGroupDao()
				.insertFriendGroup(friendGroup);
	}

	public void addFriendGroup(int fgid, String name) {
		validateFriendGroup();
		OapFriendGroup friendGroup = new OapFriendGroup(uid, fgid, name);
		// The owner uid is replaced with the global uid, overriding the uid just given to the
		// constructor.
		friendGroup.setUid(GlobalVariable.getInstance().getUid());
		addFriendGroup(friendGroup);
	}

	public void updateFriendGroupName(int fgid, String newName) {
		validateFriendGroup();
		if (friendGroupList.size() == 0)
			return;

		// Every group with that fgid is renamed and saved, not only the first.
		for (OapFriendGroup friendGroup : friendGroupList) {
			if (friendGroup.getFgid() == fgid) {
				friendGroup.setName(newName);
				DaoFactory.getInstance().getOapFriendGroupDao()
						.updateFriendGroup(friendGroup);
			}
		}
	}

	public void deleteFriendGroup(int fgid) {
		validateFriendGroup();
		// The database row is deleted before the in-memory search, so it is removed even when no
		// cached group has that fgid.
		DaoFactory.getInstance().getOapFriendGroupDao()
				.deleteFriendGroup(GlobalVariable.getInstance().getUid(), fgid);
		if (friendGroupList.size() == 0) {
			return;
		}
		for (OapFriendGroup friendGroup : friendGroupList) {
			if (friendGroup.getFgid() == fgid) {
				// Removing inside the for-each works only because the method returns right after;
				// another iteration would throw ConcurrentModificationException.
				friendGroupList.remove(friendGroup);

				if ((friendGroup.getFidList() != null)
						&& (friendGroup.getFidList().size() != 0)
						&& (friendGroupList.size() >= 2)) {
					// Friends of the deleted group move to the entry at index 1 of the shortened
					// list, and each relation is rewritten with group id 0. Example: deleting A
					// from [A, B, C] leaves [B, C], so A's friends join C. Each fid must be in
					// UserCacheManager.
					friendGroupList.get(1).addFids(friendGroup.getFidList());
					for (long fid : friendGroup.getFidList()) {
						OapUser fr = UserCacheManager.getInstance().getUser(fid);
						FriendRelation relation = new FriendRelation(GlobalVariable.getInstance().getUid(), fr.getFid(), 0, "");

						DaoFactory.getInstance().getFriendRelationDao().updateFriendRelation(relation);
					}
				}
				return;
			}
		}
	}

	public void addFriend(int fgid, long fid, OapUser friend) {
		if (fid == GlobalVariable.getInstance().getUid()) {
			return;
		}
		validateFriendGroup();
		if (friendGroupList.size() == 0) {
			return;
		} else {
			// Removes fid from every group that holds it and deletes its stored relation each
			// time, so the friend ends up in the target group only.
			for (OapFriendGroup friendGroup : friendGroupList) {
				if (friendGroup.getFidList() != null
						&& friendGroup.getFidList().contains(fid)) {
					friendGroup.getFidList().remove((Long) fid);
					DaoFactory.getInstance().getFriendRelationDao()
							.deleteFriendRelation(GlobalVariable.getInstance().getUid(), fid);
				}

			}
			for (OapFriendGroup friendGroup : friendGroupList) {
				if (friendGroup.getFgid() == fgid) {
					if (friendGroup.getFidList() == null) {
						friendGroup.setFriendList(new ArrayList<OapUser>());
					}

					// A new relation with the target fgid is inserted; the user row is inserted
					// only when friend is not null.
					if (!friendGroup.getFidList().contains(fid)) {
						friendGroup.getFidList().add(fid);
					}

					DaoFactory
							.getInstance()
							.getFriendRelationDao()
							.insertFriendRelation(
									new FriendRelation(
											GlobalVariable.getInstance().getUid(), fid, fgid, ""));
					if (friend != null) {
						DaoFactory.getInstance().getOapUserDao()
								.insertFriend(friend);
					}
				}
			}
		}
	}

	public void updateFriend(int fgid, long fid, String comment) {
		validateFriendGroup();
		
		// Requires fid to be in UserCacheManager; the note is set on the cached object and then
		// saved.
		OapUser fr = UserCacheManager.getInstance().getUser(fid);
		fr.setNote(comment);
		DaoFactory.getInstance().getOapUserDao().updateUser(fr);
	}
	
	public void updateFriend(OapUser newFriend){
		validateFriendGroup();
		
		UserCacheManager.getInstance().putCache(newFriend.getFid(), newFriend);
		DaoFactory.getInstance().getOapUserDao().updateUser(newFriend);
	}

	/***
	 * 删除好友
	 * 
	 * @param fid
	 */
	public void deleteFriend(long fid) {
		validateFriendGroup();
		if (friendGroupList.size() == 0)
			return;

		// Only the group found by findFgidByFid is searched, so a friend held only by the online
		// or recent group stays.
		int fgid = findFgidByFid(fid);
		for (OapFriendGroup friendGroup : friendGroupList) {
			if (friendGroup.getFgid() == fgid) {
				if (friendGroup.getFidList() != null) {
					for (int index = 0; index < friendGroup.getFidList().size(); index++) {
						// The stored Long is unboxed for the comparison; after the first match one
						// relation is deleted and the method stops.
						if (friendGroup.getFidList().get(index) == fid) {
							friendGroup.getFidList().remove(index);
							DaoFactory
									.getInstance()
									.getFriendRelationDao()
									.deleteFriendRelation(
											GlobalVariable.getInstance()
													.getUid(), fid);
							return;
						}
					}
				} else {
					return;
				}
			}
		}
	}

	/*** 移动好友 */
	public void moveFriend(int oldFgid, int newFgid, long fid) {
		validateFriendGroup();
		if (friendGroupList.size() == 0)
			return;

		// Removes the first occurrence of fid from each group before adding it to newFgid; oldFgid
		// is not read.
		for (OapFriendGroup friendGroup : friendGroupList) {
			if (friendGroup.getFidList() == null) {
				return;
			}
			for (int index = 0; index < friendGroup.getFidList().size(); index++) {
				if (friendGroup.getFidList().get(index) == fid) {
					friendGroup.getFidList().remove(index);
					break;
				}

			}

		}

		for (OapFriendGroup friendGroup : friendGroupList) {
			if (friendGroup.getFgid() == newFgid) {
				if (friendGroup.getFidList() == null) {
					friendGroup.setFriendList(new ArrayList<OapUser>());
				}

				// The relation is rebuilt from the cached user's uid and fid with newFgid, so fid
				// must be in UserCacheManager.
				OapUser fr = UserCacheManager.getInstance().getUser(fid);
				friendGroup.addFid(fid);
				DaoFactory
						.getInstance()
						.getFriendRelationDao()
						.updateFriendRelation(
								new FriendRelation(fr.getUid(), fr.getFid(),
										newFgid, ""));
				return;
			}
		}
	}

	private boolean validateFriendGroup() {
		if (friendGroupList == null) {
			friendGroupList = new ArrayList<OapFriendGroup>();
			return false;
		} else {
			return true;
		}
	}

	public long getUid() {
		return uid;
	}
}
