/*
 * Filled in two steps. initValueByJson sets the list fields and initReplyDetailByJson sets the
 * body. Each call overwrites only its own fields, so calling both on one object merges the
 * results.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.nd.android.u.helper.JSONObjecthelper;

/**
 * 短信回复：列表项（回复人号码 phone1、服务号码 phone2、回复时间 time1）和按 replyid 查到的回复内容
 */
public class SmsReplyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String replyid;
	private String phone1;
	private String phone2;
	private String time1;
	private String smsbody;

	/**
	 * Leaves smsbody untouched, so any body set earlier survives.
	 */
	public void initValueByJson(JSONObject json) {
		replyid = JSONObjecthelper.getString(json, "replyid");
		phone1 = JSONObjecthelper.getString(json, "phone1");
		phone2 = JSONObjecthelper.getString(json, "phone2");
		time1 = JSONObjecthelper.getString(json, "time1");
	}

	/**
	 * queryreplysms 的结果只带回复内容
	 */
	public void initReplyDetailByJson(JSONObject json) {
		smsbody = JSONObjecthelper.getString(json, "smsbody");
	}

	public String getReplyid() {
		return replyid;
	}
	public String getPhone1() {
		return phone1;
	}
	public String getPhone2() {
		return phone2;
	}
	public String getTime1() {
		return time1;
	}
	public String getSmsbody() {
		return smsbody;
	}
}
