/*
 * Stores a user id, an image URL and two separate timestamps, updatetime and showupdatetime, with
 * plain accessors and no logic.
 */
package com.nd.android.u.cloud.bean;

public class HeaderImage {
	private long uid;
	private String url;
	private long updatetime;
	private long showupdatetime;
	
	public long getUid() {
		return uid;
	}
	public String getUrl() {
		return url;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public long getShowupdatetime() {
		return showupdatetime;
	}
	public void setShowupdatetime(long showupdatetime) {
		this.showupdatetime = showupdatetime;
	}
	 
}
