/*
 * Represents a class record decoded from JSON, plus a selection flag for list screens. The JSON
 * constructor delegates to initJSONValue, which can also be called later to refill the same
 * object; a null JSON leaves every field as it was. uid and isChecked are never read from JSON and
 * change only through their setters.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级
 */
public class OapClass implements Serializable
{
	private static final String TAG = "OapClass";
	
	private long uid;	 //用户编号
	private int classid; //班级编号
	private String classname; //班级名称
	private String shortname; //班级别名
	private List<OapUser> guardians; //监护人列表
	private int gid;		//讨论组id
	private int usercount;	//人员数量
	private String updatetime;//变更时间
	private int unitid;		//单位编号
	private int typeid;
	
	/**
	 * Selection state for the UI; it starts false and is not part of the JSON.
	 */
	private boolean isChecked;
	
	public OapClass(){}
	
	public OapClass(JSONObject json)
	{
		initJSONValue(json);
	}

	/**
	 * Reads exactly eight keys (classid, classname, shortname, gid, usercount, updatetime, unitid,
	 * typeid); a repeated call overwrites only these, so uid and isChecked persist across
	 * refreshes.
	 */
	public void initJSONValue(JSONObject json)
	{
		if(json == null)
		{
			return;
		}
		
		this.classid = JSONObjecthelper.getInt(json, "classid");
		this.classname = JSONObjecthelper.getString(json, "classname");
		this.shortname = JSONObjecthelper.getString(json, "shortname");
		this.gid = JSONObjecthelper.getInt(json, "gid");
		this.usercount = JSONObjecthelper.getInt(json,"usercount");
		this.updatetime = JSONObjecthelper.getString(json,"updatetime");
		this.unitid = JSONObjecthelper.getInt(json,"unitid");
		this.typeid = JSONObjecthelper.getInt(json,"typeid");
		
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getUsercount() {
		return usercount;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) 
	{
		this.isChecked = isChecked;
	}
}
