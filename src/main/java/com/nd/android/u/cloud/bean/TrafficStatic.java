/*
 * Plain mutable record of network type, count, a receive/send type, user id, online time and
 * creation date, with a getter and a setter for each field.
 */
package com.nd.android.u.cloud.bean;

import java.util.Date;

/**
 * 流量统计（uu_trafficstatic 一行）
 */
public class TrafficStatic {
	private int networktype;
	private int count;
	private int recsentype;
	private long uid;
	private long onlinetime;
	private Date createdAt;

	public int getNetworktype() {
		return networktype;
	}
	public void setNetworktype(int networktype) {
		this.networktype = networktype;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getRecsentype() {
		return recsentype;
	}
	public void setRecsentype(int recsentype) {
		this.recsentype = recsentype;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public long getOnlinetime() {
		return onlinetime;
	}
	public void setOnlinetime(long onlinetime) {
		this.onlinetime = onlinetime;
	}
	public Date getCreatedAt() {
		return createdAt;
	}
	/**
	 * Keeps the caller's Date object itself, so later changes to that object also change this
	 * record.
	 */
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
}
