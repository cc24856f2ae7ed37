/*
 * Refreshes the current user's groups and discussion groups from the server into the local group
 * table. It also fetches single group or discussion records and replaces the member relation rows
 * of a group. The two kinds share one table, told apart by NORMALGROUP or DISCUSSIONGROUP, so each
 * refresh deletes only its own kind. Member relations are stored under the current global uid and
 * the group id.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;

import java.util.List;

public class SynOapGroupPro {
	private static SynOapGroupPro instance = new SynOapGroupPro();
	
	private SynOapGroupPro(){
		
	}
	
	public static SynOapGroupPro getInstance(){
		return instance;
	}
	
	/**
	 * Normal groups are deleted only after the list fetch succeeds, and a failure is passed to the
	 * caller before anything is deleted. Discussions are refreshed after normal groups.
	 */
	public List<OapGroup> initGroupList(long uid) throws HttpException{
		List<OapGroup> list = null;
		try {
			list = OapComFactory.getInstance().getOapGroupCom().getGroupList();
			DaoFactory.getInstance().getOapGroupDao().deleteGroups(uid, OapGroup.NORMALGROUP);
		} catch (HttpException e1) {
			e1.printStackTrace();
			throw e1;
		}
		if(list != null){
			for (OapGroup group : list) {
				try {
					// If the support info fetch fails, the group is still inserted as it came from
					// the list call.
					group.initGroup(OapComFactory.getInstance()
							.getOapGroupCom()
							.getSupportGroupInfo(group.getGid()));
				} catch (HttpException e) {
					e.printStackTrace();
				}
				DaoFactory.getInstance().getOapGroupDao().insertGroup(group);
			}
		}
		initDiscussions();
		return list;
	}
	
	
	/**
	 * Unlike initGroupList, a failed discussion fetch is swallowed: old discussion rows stay and
	 * nothing is inserted.
	 */
	private synchronized void initDiscussions(){
		List<OapGroup> list = null;
		try {
			list = OapComFactory.getInstance()
					.getOapDiscussionCom().getDiscussionList();
			DaoFactory.getInstance().getOapGroupDao().deleteGroups(GlobalVariable.getInstance().getUid(), OapGroup.DISCUSSIONGROUP);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		if(list != null){
			for (OapGroup group : list) {
				DaoFactory.getInstance().getOapGroupDao().insertGroup(group);
			}
		}				
	}
	
	/**
	 * Returns null when the fetch fails, and stamps a found group with the current uid.
	 */
	public OapGroup getGroupInfoByGid(long gid){
		OapGroup group = null;
		try {
			group = OapComFactory.getInstance()
					.getOapGroupCom().getGroupInfo(gid);
			if(group != null){
				group.setUid(GlobalVariable.getInstance().getUid());
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}		
		return group;
	}
	public OapGroup getDisscusionInfo(long gid){
		OapGroup group = null;
		try {
			group = OapComFactory.getInstance()
					.getOapDiscussionCom().getDiscussionInfo(gid);
			if(group != null){
				group.setUid(GlobalVariable.getInstance().getUid());
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}		
		return group;
	}
	
	/**
	 * Reads only the local table; no network call.
	 */
	public List<OapGroup> getGroupListByDB(long uid){
		return DaoFactory.getInstance().getOapGroupDao().searchGroups(uid, OapGroup.NORMALGROUP);
	}

	public List<OapGroupRelation> getDiscussionMember(long gid)
			throws HttpException {
		List<OapGroupRelation> groupMemberList = OapComFactory.getInstance()
				.getOapDiscussionCom().getDiscussionMemberList(gid);
		// Rows are replaced only after the member fetch succeeds. A null list clears them without
		// inserting any.
		DaoFactory.getInstance().getOapGroupRelationDao()
				.deleteGroupRelation(GlobalVariable.getInstance().getUid(), gid);
		if (groupMemberList != null) {
			for (OapGroupRelation member : groupMemberList) {
				DaoFactory.getInstance().getOapGroupRelationDao()
						.insertGroupRelation(member);
			}
		}
		return groupMemberList;
	}

	public List<OapGroupRelation> getGroupMember(long gid) throws HttpException {
		List<OapGroupRelation> groupMemberList = OapComFactory
				.getInstance()
				.getOapGroupCom()
				.getGroupMemberList(gid, GlobalVariable.getInstance().getUid());
		DaoFactory.getInstance().getOapGroupRelationDao()
				.deleteGroupRelation(GlobalVariable.getInstance().getUid(), gid);
		if (groupMemberList != null) {
			for (OapGroupRelation member : groupMemberList) {
				DaoFactory.getInstance().getOapGroupRelationDao()
						.insertGroupRelation(member);
			}
		}
		return groupMemberList;
	}
}
