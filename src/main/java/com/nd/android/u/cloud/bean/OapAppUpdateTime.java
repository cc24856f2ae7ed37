/*
 * Plain mutable record pairing a user id, app id and code with an update time, with a getter and a
 * setter for each field.
 */
package com.nd.android.u.cloud.bean;

/**
 * 应用图标的更新时间（uu_appupdatetime 一行）
 */
public class OapAppUpdateTime {
	private long uid;
	private int appid;
	private String code;
	private long updatetime;

	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
}
