/*
 * Stores an app menu type code and its display name.
 */
package com.nd.android.u.cloud.bean;

import org.json.JSONObject;

import com.nd.android.u.helper.JSONObjecthelper;

/**
 * 应用菜单类型（uu_app_type 一行）；typecode 即应用的 menutype
 */
public class OapAppType {
	private String typecode;
	private String typename;

	/**
	 * Leaves both fields null; fill them through the setters.
	 */
	public OapAppType() {
	}

	/**
	 * Both fields are read by key through JSONObjecthelper.getString.
	 */
	public OapAppType(JSONObject json) {
		typecode = JSONObjecthelper.getString(json, "typecode");
		typename = JSONObjecthelper.getString(json, "typename");
	}

	public String getTypecode() {
		return typecode;
	}
	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
}
