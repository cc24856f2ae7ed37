/*
 * Plain mutable record linking a user id and an fid to a unit id and a department id, with a
 * getter and a setter for each field.
 */
package com.nd.android.u.cloud.bean;

/**
 * 组织结构中用户与部门的关联（uu_unitrelation 一行）
 */
public class OapUnitRelation {
	private long uid;
	private long fid;
	private int unitid;
	private int deptid;
	/**
	 * The update time is held as a String, not a number; nothing here parses or compares it.
	 */
	private String updatetime;

	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public long getFid() {
		return fid;
	}
	public void setFid(long fid) {
		this.fid = fid;
	}
	public int getUnitid() {
		return unitid;
	}
	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}
	public int getDeptid() {
		return deptid;
	}
	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
