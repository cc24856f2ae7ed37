/*
 * Mutable record of one resumable download: start and end positions, completed size, url, app id
 * and name. Each field has a getter and a setter, and none of them checks its value.
 */
package com.nd.android.u.cloud.bean;

/**
 * 断点下载记录（uu_downloadInfo 一行）
 */
public class DownloadInfo {
	private int startPos;
	private int endPos;
	/**
	 * Setters do not keep this value between startPos and endPos; callers must maintain any
	 * relation between the three.
	 */
	private int compeleteSize;
	private String url;
	private int appid;
	private String name;

	public int getStartPos() {
		return startPos;
	}
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
	public int getEndPos() {
		return endPos;
	}
	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}
	public int getCompeleteSize() {
		return compeleteSize;
	}
	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
