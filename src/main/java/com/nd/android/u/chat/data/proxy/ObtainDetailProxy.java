/*
 * Sends every user, group and app detail lookup to one ObtainDetailInterface that the host app
 * registers, held by a singleton created on first use. When nothing is registered, each method
 * falls back to a fixed answer: ids as text for names and keys; empty text for signatures, app
 * names and notices; true for completeness, validity and bulk-send permission; false for
 * background messages; 0 for id conversions; and null for the group list. RecentContacts relies on
 * hasContactDetail, so with no interface registered, no contact is pruned.
 */
package com.nd.android.u.chat.data.proxy;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.inter.ObtainDetailInterface;
import com.nd.android.u.chat.message.ImsMessage;

import java.util.ArrayList;

public class ObtainDetailProxy
{
	/**
	 * Null until the first registerObtianDetailInterface call, and replaced on each later call.
	 */
	private ObtainDetailInterface mObtainDetailInfo;
	private static ObtainDetailProxy instance;
	
	private ObtainDetailProxy()
	{
		
	}
	
	public static ObtainDetailProxy getInstance()
	{
		if ( instance == null )
		{
			instance = new ObtainDetailProxy();
		}
		
		return instance;
	}
	
	public void registerObtianDetailInterface(ObtainDetailInterface obtainUserInfoInterface)
	{
		mObtainDetailInfo = obtainUserInfoInterface;
	}
	
	/**获取好友系统备注*/
	public String getUserComment(long fid)
	{
		// Without an interface, the fid itself is returned as text, so 1001 gives "1001". With
		// one, the interface's result is returned as is.
		String userComment = "";
		if ( mObtainDetailInfo != null )
		{
			userComment = mObtainDetailInfo.getUserComment(fid);
		}else
		{
			userComment = fid+"";
		}
		return userComment;
	}
	
	/**获取好友系统签名*/
	public String getUserSignature(long fid)
	{
		String userSignature = "";
		if ( mObtainDetailInfo != null )
		{
			userSignature = mObtainDetailInfo.getUserSignature(fid);
		}
		return userSignature;
	}
	
	public String getUserName(long fid)
	{
		String userName = "";
		if ( mObtainDetailInfo != null )
		{
			userName = mObtainDetailInfo.getUserName(fid);
		}else
		{
			userName = fid+"";
		}
		return userName;
	}
	
	public String getGroupName(final Contact contact)
	{
		// A null contact gives empty text before the interface is checked.
		if ( contact == null )
		{
			return "";
		}
		if ( mObtainDetailInfo != null )
		{
			String groupName = null;
			// Plain groups and discussions are looked up by gid, department groups by the same gid
			// field through the department lookup, and class groups by class id and type. Any
			// other type returns the contact's group key, as does the case with no interface.
			switch (contact.getType())
			{
				case Contact.GROUPTYPE:
				case Contact.DISCUSSIONTYPE:
				{
					long gid = contact.getGid();
					groupName = mObtainDetailInfo.getGroupNameByGid(gid);
					break;
				}
				case Contact.DEPARTGROUPTYPE:
				{
					long gid = contact.getGid();
					groupName = mObtainDetailInfo.getGroupNameByDeptid(gid);
					break;
				}
				case Contact.CLASSGROUPTYPE:
				{
					int classtype = contact.getClassType();
					int classid = contact.getClassid();
					groupName = mObtainDetailInfo.getGroupNameByClassid(classid, classtype);
					break;
				}
				default:
					return contact.getGroupKey();
			}
			return groupName;
		}else
		{
			return contact.getGroupKey();
		}
	}
	
	public String getDepartGroupNameByGid(long gid)
	{
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.getGroupNameByDeptid(gid);
		}
		return gid+"";
	}
	
	public String getGroupNameByGid(long gid)
	{
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.getGroupNameByGid(gid);
		}
		return gid+"";
	}
	
	public String getAppName(int appid, String code)
	{
		String appName = "";
		if ( mObtainDetailInfo != null )
		{
			appName = mObtainDetailInfo.getAppName(appid,code);
		}
		return appName;
	}
	
	public boolean getBackgroundMsg()
	{
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.getBackgroundMsg();
		}
		return false;
	}
	
	public String getGroupNotice(Contact contact)
	{
		if ( contact == null )
		{
			return "";
		}
		
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.getGroupNotice(contact.getGid());
		}
		return "";
	}
	
	/** 是否完整的联系人 */
	public boolean hasContactDetail(Contact contact)
	{
		// A null contact counts as complete, so RecentContacts.validateContactInfo keeps it.
		if ( contact == null )
		{
			return true;
		}
		
		if( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.hasContactDetail(contact);
		}else
		{
			return true;
		}
	}
	
	public void loadUserInfoIfMissing(long fid, ImsMessage msg)
	{
		if ( mObtainDetailInfo != null )
		{
			mObtainDetailInfo.loadUserInfoIfMissing(fid, msg);
		}
	}
	
	/** 验证联系人的信息 */
	public boolean validateContactInfo(Contact contact)
	{
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.validateContactInfo(contact);
		}else
		{
			return true;
		}
	}
	
	public void loadGroupInfoIfMissing(long gid, int type, ImsMessage msg)
	{
		if ( mObtainDetailInfo != null )
		{
			mObtainDetailInfo.loadGroupInfoIfMissing(gid,type,msg);
		}
	}
	
	/** 是否有群发权限 */
	public boolean hasSendMultiMsgPerm()
	{
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.hasSendMultiMsgPerm();
		}else
		{
			return true;//默认都有群发权限
		}
	}
	
	/**获取用户拥有的群组信息*/
	public ArrayList<ChatGroup> getUserGroups()
	{
		
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.getUserGroups();
		}
		
		// Callers must handle null here when no interface is registered.
		return null;
	}

	/**通过DeptID得到DepartGrpKey*/
	public String getDepartGroupKey(long gid)
	{
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.getDepartGroupKey(gid);
		}
		
		return gid+"";
	}
	
	public long getGidByClassid(int classid, int classType)
	{
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.getGidByClassid(classid, classType);
		}
		
		// 0 is the fallback id when no interface is registered.
		return 0;
	}
	
	/**通过Gid得到DeptID*/
	public int getDeptidByGid(long gid)
	{
		if ( mObtainDetailInfo != null )
		{
			return mObtainDetailInfo.getDeptidByGid(gid);
		}
		return 0;
	}
	
	/**通过Gid得到Classid*/
	public int getClassidByGid(long gid)
	{
		if (mObtainDetailInfo != null) {
			return mObtainDetailInfo.getClassidByGid(gid);
		}
		return 0;
	}
	
	/**通过Gid得到ClassType*/
	public int getClassTypeByGid(long gid)
	{
		if (mObtainDetailInfo != null) {
			return mObtainDetailInfo.getClassTypeByGid(gid);
		}
		return 0;
	}
	
	/**
	 * 根据GID 得到GROUP KEY
	 */
	public String getGroupKeyByGid(String gid)
	{
		// No lookup is made: the given id is returned as text whether or not an interface is
		// registered.
		return gid+"";
	}

}
