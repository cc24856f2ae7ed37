/*
 * Holds one named section of the group list: a section type and its OapGroup entries. A
 * RECENTGROUP section ignores its stored list and reads the recent group contacts from
 * RecentContacts on every call, turning each into a group through GroupCacheManager. The init
 * methods stamp every group with the section's type and adopt the passed list without copying it.
 * equals and hashCode use only type, so two sections with the same type are equal whatever their
 * name or content.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.cloud.cache.GroupCacheManager;

import java.util.ArrayList;
import java.util.List;

public class OapGroups {
	public static final int NORMALGROUPINDEX = 0;//普通组的位置
	public static final int DEPARTGROUPINDEX = 1;//部门组的位置
	public static final int DISCUSSIONINDEX = 2;//讨论组的位置
	public static final int CLUBINDEX = 3;//俱乐部的位置
	private String groupsName;//组名称//例如部儿组
	private List<OapGroup> oapGroupList;//子组比如行政处和教研处等等
	private int type;//例如是部门组还是专业组等等
	public OapGroups(int type, String groupsName){
		this.type = type;
		this.groupsName = groupsName;
	}
	public String getGroupsName() {
		return groupsName;
	}
	public int getGroupListSize() {
		// A recent section counts the live recent contacts, and other sections count the stored
		// list; both give 0 when the list is null.
		if (type == OapGroup.RECENTGROUP) {
			List<Contact> recentContacts = RecentContacts.getInstance().getRecentGroupList();
			if (recentContacts != null) {
				return recentContacts.size();
			}
			return 0;
		}
		return oapGroupList != null ? oapGroupList.size() : 0;
	}
	
	public List<OapGroup> getOapGroupList() {
		// A recent section builds a fresh list on each call and stores it. If there are no recent
		// contacts, an empty list is returned and the stored list is left unchanged.
		if (type == OapGroup.RECENTGROUP) {
			List<OapGroup> tmpList = new ArrayList<OapGroup>();
			List<Contact> recentContacts = RecentContacts.getInstance().getRecentGroupList();
			if (recentContacts != null) {
				for (int i = 0; i < recentContacts.size(); i++) {
					Contact contact = recentContacts.get(i);
					OapGroup oapGroup = GroupCacheManager.getInstance().getGroup(contact);
					tmpList.add(oapGroup);
				}
				return oapGroupList =  tmpList;
			}
			return tmpList;
		}
		if (oapGroupList == null) {
			oapGroupList = new ArrayList<OapGroup>();
		}
		return oapGroupList;
	}
	
	/**
	 * The position is passed straight to List.get, so an out-of-range position throws
	 * IndexOutOfBoundsException. getGroup returns null instead.
	 */
	public OapGroup getChildOapGroup(int position) {
		if (type == OapGroup.RECENTGROUP) {
			List<Contact> recentContacts = RecentContacts.getInstance().getRecentGroupList();
			if (recentContacts != null) {
				Contact contact = recentContacts.get(position);
				OapGroup oapGroup = GroupCacheManager.getInstance().getGroup(contact);
				return oapGroup;
			}
			return null;
		}
		return oapGroupList != null ? oapGroupList.get(position) : null;
	}
	/**
	 * The current contents are replaced rather than extended, and the groups are copied into this
	 * section's own list. A null argument leaves the list unchanged.
	 */
	public void addOapGroups(List<OapGroup> addGroups) {
		if (addGroups != null) {
			if (oapGroupList == null) {
				oapGroupList = new ArrayList<OapGroup>();
			} else {
				oapGroupList.clear();
			}
			for (OapGroup oapGroup : addGroups) {
				oapGroupList.add(oapGroup);
			}
		}
	}
	public void setGroupsName(String groupsName) {
		this.groupsName = groupsName;
	}
	public void setOapGroupList(List<OapGroup> backOapGroupList) {
		this.oapGroupList = backOapGroupList;
	}
	
	public OapGroup getGroup(int postion) {
		if (type == OapGroup.RECENTGROUP) {
			List<Contact> recentContacts = RecentContacts.getInstance().getRecentGroupList();
			if (recentContacts != null && recentContacts.size() > postion) {
				Contact contact = recentContacts.get(postion);
				OapGroup oapGroup = GroupCacheManager.getInstance().getGroup(contact);
				return oapGroup;
			}
			return null;
		}
		return oapGroupList != null && oapGroupList.size() > postion ? oapGroupList.get(postion) : null;
	}
	
	//初始化普通组
	public void initNormalGroup(List<OapGroup> oapGroups) {
		// Every group is re-stamped as normal, and the caller's list object becomes this section's
		// list.
		for(OapGroup oapGroup : oapGroups) {
			oapGroup.setGroupType(OapGroup.NORMALGROUP);
		}
		this.oapGroupList = oapGroups;
		type = OapGroup.NORMALGROUP;
	}
	
	//初始化讨论组
	public void initDiscussionGroup(List<OapGroup> oapGroups) {
		for(OapGroup oapGroup : oapGroups) {
			oapGroup.setGroupType(OapGroup.DISCUSSIONGROUP);
		}
		this.oapGroupList = oapGroups;
		type = OapGroup.DISCUSSIONGROUP;
	}
	
	//初始化部门组
	public void initDepartGroup(List<OapGroup> oapGroups) {
		for(OapGroup oapGroup : oapGroups) {
			oapGroup.setGroupType(OapGroup.DEPARTGROUP);
		}
		this.oapGroupList = oapGroups;
		type = OapGroup.DEPARTGROUP;
	}
	
	//初始化俱乐部
	public void initClubGroup(List<OapGroup> oapGroups) {
		for(OapGroup oapGroup : oapGroups) {
			oapGroup.setGroupType(OapGroup.CLUBGROUP);
		}
		this.oapGroupList = oapGroups;
		type = OapGroup.CLUBGROUP;
	}
	
	public void addClassGroup(int classid, int classType) {
		// Creates a placeholder holding only class id, class type and group type. Its name and key
		// are derived later by getGroupName and getGroupKey.
		OapGroup group = new OapGroup();
		group.setClassid(classid);
		group.setClassType(classType);
		group.setGroupType(OapGroup.CLASSGROUP);
		if (oapGroupList == null) {
			oapGroupList = new ArrayList<OapGroup>();
		} 
		// contains relies on OapGroup.equals. Since uid, gid and department id are all 0 here, the
		// same classid and classType pair is added only once.
		if (!oapGroupList.contains(group)) {
			oapGroupList.add(group);
		}
	}
	
	public boolean equals(Object o) {
		if (o instanceof OapGroups) {
			OapGroups groups = (OapGroups)o;
			// Sections are equal by type alone, so a list of sections holds at most one per type
			// when callers check contains.
			if (type == groups.type) {
				return true;
			}
		}
		return false;
	}
	public int hashCode() {
		return type;
	}
	
	
}
