/*
 * Serializable record of a uid, id and status read from JSON; myoapid is not touched by
 * LoadFromJson and keeps 0 unless assigned directly.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListPerson implements Serializable {
	public long uid = 0;
	public long myoapid = 0;
	public int id = 0;
	public int status = 1;
	
	/**
	 * A missing key stops parsing at that point; fields read earlier stay updated.
	 */
	public void LoadFromJson(JSONObject json) {
		try {
			uid = json.getLong("uid");
			id = json.getInt("id");
			status = json.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
