/*
 * Holds one recipient's detail for an SMS query: phone, user id, name, status, error code and a
 * time string, filled from JSON by initValueByJson. It also holds selfuid, smsid and a read flag,
 * which are set separately through their setters.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import org.json.JSONObject;

public class SmsQueryDetailBean {
	private String phone;

	private int isRead;
	private long uid;

	private String username;

	private int status;

	private int errorcode;

	private String time2;

	private long selfuid;

	private String smsid;

	@Override
	public String toString() {
		// Prints six fields, each preceded by a space, for example " smsid=null selfuid=0
		// username=... phone=... uid=... status=...". isRead, errorcode and time2 are left out.
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(" smsid="+smsid);
		strbuf.append(" selfuid="+selfuid);
		strbuf.append(" username="+username);
		strbuf.append(" phone="+phone);
		strbuf.append(" uid="+uid);
		strbuf.append(" status="+status);
		
		return strbuf.toString();
	}

	/**
	 * Sets isRead to 1 whatever the JSON holds. selfuid and smsid are not touched, so they keep
	 * earlier values or their defaults of 0 and null.
	 */
	public void initValueByJson(JSONObject json) {
		isRead = 1;
		phone = JSONObjecthelper.getString(json, "phone");
		uid = JSONObjecthelper.getLong(json, "uid");
		username = JSONObjecthelper.getString(json, "username");
		status = JSONObjecthelper.getInt(json, "status");
		time2 = JSONObjecthelper.getString(json, "time2");
		errorcode = JSONObjecthelper.getInt(json, "errorcode");
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public String getTime2() {
		return time2;
	}

	public void setTime2(String time2) {
		this.time2 = time2;
	}

	public long getSelfuid() {
		return selfuid;
	}

	public void setSelfuid(long selfuid) {
		this.selfuid = selfuid;
	}

	public String getSmsid() {
		return this.smsid;
	}

	public void setSmsid(String smsid) {
		this.smsid = smsid;
	}
	public int getIsRead() {
		return this.isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
