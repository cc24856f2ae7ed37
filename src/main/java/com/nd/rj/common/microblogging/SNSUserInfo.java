package com.nd.rj.common.microblogging;

import org.json.JSONObject;

/**
 * 已关联的SNS帐号(querybind的应答)
 */
public class SNSUserInfo {
	private String nickName = "";

	public void setJsonString(String json) {
		try {
			nickName = new JSONObject(json).optString("nickname");
		} catch (Exception e) {
			nickName = "";
		}
	}

	public String getNickName() {
		return nickName;
	}
}
