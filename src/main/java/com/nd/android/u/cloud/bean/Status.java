/*
 * All three values are set only in the constructor, and no accessors are defined here.
 */
package com.nd.android.u.cloud.bean;

/**
 * 在线状态一项：状态码、图标、描述
 */
public class Status {
	private int statusId;
	private int imageId;
	private String desc;

	public Status(int statusId, int imageId, String desc) {
		this.statusId = statusId;
		this.imageId = imageId;
		this.desc = desc;
	}
}
