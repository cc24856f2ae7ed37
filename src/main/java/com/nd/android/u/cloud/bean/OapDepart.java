/*
 * Department record decoded from JSON and optionally linked into a tree of sub-departments. The
 * JSON constructor reads every scalar field in one pass, accepting the parent under either
 * parentid or parent_id. subDepartList is never filled from JSON; callers build the tree with
 * addSubDepart or setSubDepartList. The list is created on first add, so getSubDepartList returns
 * null for a department that never received a child or a list.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 机构信息实体
 */
public class OapDepart implements Serializable
{
	private static final String TAG = "OapDepart";
	
	private long uid;
	private int unitid;
	private int deptid;
	private int parentid;
	private String deptname;
	private String shortname;
	private int manager_uid;
	private String manager_username;
	private String updatetime;
	private int allow_group;
	/**
	 * 部门讨论组id
	 */
	private long gid;
	/**
	 * 部门中存在子部门的情况
	 */
	private List<OapDepart> subDepartList;
	
	private int seq;			//序列号
	private int usercount;		//用户数量
	
	public OapDepart() 
	{
		
	}
	
	/**
	 * Reads uid and gid (as long) from the JSON itself, unlike Node and OapApp, which take uid
	 * from GlobalVariable.
	 */
	public OapDepart(JSONObject json) 
	{
		this.unitid = JSONObjecthelper.getInt(json, "unitid");
		this.uid = JSONObjecthelper.getLong(json, "uid");
		this.deptid = JSONObjecthelper.getInt(json, "deptid");
		this.parentid = JSONObjecthelper.getInt(json, "parentid");
		// A zero from key parentid triggers a second read under parent_id; for example, if the
		// parentid read yields 0 and parent_id holds 12, parentid becomes 12. A nonzero parentid
		// means parent_id is never consulted.
		if(this.parentid == 0)
		{
			this.parentid = JSONObjecthelper.getInt(json, "parent_id");
		}
		this.manager_uid = JSONObjecthelper.getInt(json, "manager_uid");
		this.updatetime = JSONObjecthelper.getString(json, "updatetime");
		this.deptname = JSONObjecthelper.getString(json, "deptname");
		this.shortname = JSONObjecthelper.getString(json, "shortname");
		this.manager_username = JSONObjecthelper.getString(json,"manager_username");
		this.seq = JSONObjecthelper.getInt(json,"seq");
		this.usercount = JSONObjecthelper.getInt(json,"usercount");
		this.allow_group = JSONObjecthelper.getInt(json,"allow_group");
		this.gid = JSONObjecthelper.getLong(json,"gid");
		
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
	
	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public int getManager_uid() {
		return manager_uid;
	}

	public void setManager_uid(int manager_uid) {
		this.manager_uid = manager_uid;
	}

	/**
	 * Stores the given list reference itself, so later addSubDepart calls append to the caller's
	 * list.
	 */
	public void setSubDepartList(List<OapDepart> children)
	{
		this.subDepartList = children;
	}

	/**
	 * Creates the list on first use and does no duplicate check, so adding the same child twice
	 * lists it twice.
	 */
	public void addSubDepart(OapDepart child) 
	{
		if(subDepartList == null)
		{
			subDepartList = new ArrayList<OapDepart>();
		}
		subDepartList.add(child);
	}
	
	/**
	 * Returns the live list, or null until a child is added or a list is set.
	 */
	public List<OapDepart> getSubDepartList()
	{
		return subDepartList;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public String getManager_username() 
	{
		return manager_username;
	}

	/**
	 * Reads the usercount field; the setter below writes it under the name countUser.
	 */
	public int getUserCount()
	{
		return usercount;
	}

	public void setUserCount(int countUser)
	{
		this.usercount = countUser;
	}
	

	public void setManager_username(String manager_username)
	{
		this.manager_username = manager_username;
	}
	
	/**
	 * Prints manager_uid under the label manager_id and leaves out gid, seq, allow_group and
	 * subDepartList.
	 */
	@Override
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append("[oapDepart]");
		strbuf.append(",uid=" + uid);
		strbuf.append(",deptid=" + deptid);
		strbuf.append(",parentid=" + parentid);
		strbuf.append(",deptname=" + deptname);
		strbuf.append(",unitid=" + unitid);
		strbuf.append(",updatetime=" + updatetime);
		strbuf.append(",shortname=" + shortname);
		strbuf.append(",manager_id=" + manager_uid);
		strbuf.append(",manager_username=" + manager_username);
		strbuf.append(",usercount=" + usercount);
		return strbuf.toString();
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getAllow_group() {
		return allow_group;
	}

	public void setAllow_group(int allow_group) {
		this.allow_group = allow_group;
	}
}
