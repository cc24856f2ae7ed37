/*
 * Holds extra profile data for one user, filled by LoadFromJson. Only nickname is required; every
 * other key is optional and keeps its default (0 or empty) when absent.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonMoreInfo {
	public String nickName = ""; //用户昵称
	public int f_flower_count = 0; //获赠鲜花数量
	public int t_flower_count = 0; //赠送:鲜花的数量
	public float alumnus_coin = 0;
	public int issend = 0, issign = 0, inblacklist = 0;
	public String qid = "";
	public int sinauid = 0;
	
	public void LoadFromJson(JSONObject json) {
		try {
			// nickname is read first, so a missing nickname throws before any optional key is
			// looked at.
			nickName = json.getString("nickname");
			if(json.has("f_flower_count"))
				f_flower_count = json.getInt("f_flower_count");
			if(json.has("t_flower_count"))
				t_flower_count = json.getInt("t_flower_count");
			if(json.has("alumnus_coin"))
				alumnus_coin = Float.valueOf(json.getString("alumnus_coin"));
			if(json.has("issend"))
				issend = json.getInt("issend");
			if(json.has("issign"))
				issign = json.getInt("issign");
			if(json.has("qid"))
				qid = json.getString("qid");
			if(json.has("inblacklist"))
				inblacklist = json.getInt("inblacklist");
			if(json.has("sinauid"))
				sinauid = json.getInt("sinauid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
