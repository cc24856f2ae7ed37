/*
 * Friend group holding a list of fids; per the class comment, fgid 0 is "my friends", -1 is the
 * online group and -2 is recent contacts. For fgid -2, getFidList returns RecentContacts' list,
 * while getChildSize, getOnlineCount and the add methods read or write the group's own fidList
 * directly. That list is created lazily by the add methods and getFidList. getOnlineCount asks
 * StatusCacheManager for each fid on every call.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.helper.utils.StatusUtils;
import com.nd.android.u.helper.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户好友分组实体
 * <ul>
 * <li>我的好友(0)</li>
 * <li>在线好友(-1)</li>
 * <li>最近联系人(-2)：根据最近联系人列表所生成的分组</li>
 * </ul>
 */
public class OapFriendGroup 
{
	public static final int ONLINEGROUPGID = -1;
	public static final int RECENTGROUPGID = -2;
	
	/**
	 * 我的好友分组id
	 */
	public static final int MYFRIENDGROUPID = 0;
	
	/**
	 * 用户编码
	 */
	private long uid;
	
	/**
	 * 分组编码
	 */
	private int fgid;
	
	/**
	 * 分组名称
	 */
	private String name;
	
	/**
	 * 分组中的好友的id
	 */
	private List<Long> fidList;
	
	public OapFriendGroup()
	{
		
	}
	
	/**
	 * Maps JSON keys tagid and tagname to fgid and name; uid stays 0 unless the uid constructors
	 * or setUid are used.
	 */
	public OapFriendGroup(JSONObject json) 
	{
		this.fgid = JSONObjecthelper.getInt(json, "tagid");
		this.name = JSONObjecthelper.getString(json, "tagname");
	}

	public OapFriendGroup(long uid,int fgid,String name)
	{
		this.uid = uid;
		this.fgid = fgid;
		this.name = name;
	}
	
	public OapFriendGroup(long uid,JSONObject json) 
	{
		this.uid = uid;
		this.fgid = JSONObjecthelper.getInt(json, "tagid");
		this.name = JSONObjecthelper.getString(json, "tagname");
	}
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getFgid() {
		return fgid;
	}

	public void setFgid(int fgid) {
		this.fgid = fgid;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Creates fidList when missing so callers can add to the returned list; for the recent group,
	 * the list comes from RecentContacts instead.
	 */
	public List<Long> getFidList() 
	{
		if(fgid == RECENTGROUPGID)
		{
			return RecentContacts.getInstance().getRecentUserList();
		}
		
		if(fidList == null)
		{
			fidList = new ArrayList<Long>();
		}	
		return fidList;
	}
	
	/**
	 * Does not create the list: it returns 0 until an id has been added.
	 */
	public int getChildSize()
	{
		return fidList == null ? 0 : fidList.size();
	}
	
	/**
	 * Appends each friend's fid to the existing ids rather than replacing them, so repeated calls
	 * can add duplicates; a null list is ignored.
	 */
	public void setFriendList(List<OapUser> friendList) 
	{
		if(friendList == null)
		{
			return;
		}
		
		for(OapUser friend : friendList)
		{
			addFid(friend.getFid());
		}
	}
	
	public void clearChild()
	{
		if(fidList != null)
		{
			fidList.clear();
		}
	}
	
	public void addFid(long fid)
	{
		if(fidList == null)
		{
			fidList = new ArrayList<Long>();
		}
		
		fidList.add(fid);
	}
	
	/**
	 * A null fids argument makes addAll throw NullPointerException.
	 */
	public void addFids(List<Long> fids)
	{
		if(fidList == null)
		{
			fidList = new ArrayList<Long>();
		}
		fidList.addAll(fids);
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Identity is uid plus fgid; name and members are ignored. hashCode uses fgid alone, which
	 * stays consistent because equal groups share fgid.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if(o instanceof OapFriendGroup)
		{
			OapFriendGroup friend = (OapFriendGroup) o;
			return friend.getUid() == getUid() &&
					friend.getFgid() == getFgid();
		}
		
		return false;
	}

	@Override
	public int hashCode() 
	{
		return fgid;
	}

	/**
	 * Counts fids whose cached status differs from STATUS_OFFLINE; three fids with one offline
	 * give 2, and a duplicated fid is counted twice.
	 */
	public int getOnlineCount() 
	{
		int result = 0;
		if (fidList == null) 
		{
			return result;
		}
		
		for(long fid : fidList)
		{
			int statusid = StatusCacheManager.getInstance().getUserStatus(fid);
			// 状态为0表示离线
			if(statusid != StatusUtils.STATUS_OFFLINE)
			{
				result++;
			}
		}
		
		return result;
	}
	
}
