/*
 * Both fields are read from JSON in the constructor. There are no accessors, so the values are
 * fixed once built.
 */
package com.nd.android.u.cloud.bean;

import org.json.JSONObject;

import com.nd.android.u.helper.JSONObjecthelper;

/**
 * 组织（/org/list、/org/info 返回的一项）
 */
public class Organization {
	private int orgid;
	private String orgname;

	public Organization(JSONObject json) {
		orgid = JSONObjecthelper.getInt(json, "orgid");
		orgname = JSONObjecthelper.getString(json, "orgname");
	}
}
