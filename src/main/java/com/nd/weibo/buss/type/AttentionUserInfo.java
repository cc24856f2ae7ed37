/*
 * Holds one user's public profile fields, counters and relation flags, filled in place by
 * LoadFromJson from a JSON object. Every field starts with a default (0, empty string, or 1 for
 * type), so a value keeps its default until a load succeeds in reading its key.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionUserInfo {
	public long uid = 0;
	public String username = "";
	public String nickname = "";
	public int gender = 0;
	public String face = "";
	public String province = "";
	public String city = "";
	public int topic_count = 0;
	public int fans_count = 0;
	public int follow_count = 0;
	public int validate = 0;
	public int id = 0;
	public int status = 0;
	public int issociety = 0;
	public int type = 1;
	public int following = 0;
	public int followed_by = 0;
	public long sinaUid = 0; 
	
	/**
	 * Reads keys in a fixed order; the first missing or mistyped required key throws
	 * JSONException, which is printed and swallowed, so fields read before it are updated and all
	 * later ones keep their previous values. The type field is never read here, and the JSON key
	 * for sinaUid is "sinauid".
	 */
	public void LoadFromJson(JSONObject json) {
		try {
			uid = json.getLong("uid");
			username = json.getString("username");
			nickname = json.getString("nickname");
			gender = json.getInt("gender");
			face = json.getString("face");
			// province and city are optional: without the key the field keeps its current value
			// instead of aborting the rest of the load.
			if (json.has("province"))
				province = json.getString("province");
			if (json.has("city"))
				city = json.getString("city");
			topic_count = json.getInt("topic_count");
			fans_count = json.getInt("fans_count");
			follow_count = json.getInt("follow_count");
			validate = json.getInt("validate");
			id = json.getInt("id");
			status = json.getInt("status");
			following = json.getInt("following");
			followed_by = json.getInt("followed_by");
			sinaUid = json.getLong("sinauid");
			issociety = json.getInt("issociety");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
