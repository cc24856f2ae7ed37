/*
 * Holds a uid, gender and nickname read from JSON. age keeps its placeholder "-" because
 * LoadFromJson never sets it.
 */
package com.nd.weibo.buss.type;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPersonInfo {
	
	/**
	 * Computed once, when the class is first loaded.
	 */
	private static int curYear = Calendar.getInstance().get(Calendar.YEAR);

	public long uid = 0; //用户ID
	public int gender = 1; //性别
	public String age = "-"; //年龄
	public String nickname = ""; //用户昵称
	
	public void LoadFromJson(JSONObject json) {
		try {
			uid = json.getLong("uid");
			gender = json.getInt("gender");
			nickname = json.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
