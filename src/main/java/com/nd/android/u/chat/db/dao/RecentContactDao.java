/*
 * Stores and reads recent-contact rows (Contact beans) for an owning uid; the nine parameters of
 * isExists match the fields of uu_recentcontact's composite primary key.
 */
package com.nd.android.u.chat.db.dao;

import com.nd.android.u.chat.bean.Contact;

import java.util.List;

public interface RecentContactDao {

	long insertRcentContact(Contact recentContact);
	
	boolean deleteRcentContact(Contact recentContact);
	
	void updateRcentContact(Contact recentContact) ;
	
	List<Contact> searchRcentContacts(long uid,int contactNum);
	List<Contact> searchRcentContacts(long uid) ;
	List<Contact> searchRecentUser(long uid);
	List<Contact> searchRecentGroup(long uid);
	
	/**
	 * 删除最近联系人记录
	 *
	 */
	boolean deleteRcentContacts(long uid);
	
	boolean isExists(long uid, long fid, long gid, int deptid, int classid, int classtype, int type, int appid, String code);
	
	
}
