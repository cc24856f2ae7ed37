/*
 * Serializable record of one group's profile and ranking fields, filled by LoadFromJson, where all
 * nine keys are required.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社团信息
 */
public class SocietiesInfo implements Serializable {

	/**
	 * A fixed version id keeps the serialized form compatible when the class is recompiled with
	 * changes.
	 */
	private static final long serialVersionUID = 8395861033380801483L;
	public long suid = 0;
	public String nickname = "";
	public String sign = "";
	public int flowers = 0;
	public String face = "";
	public int lift = 0;
	public int rank = 0;
	public int following = 0;
	public int type = 0;

	public void LoadFromJson(JSONObject json) {
		// The first missing or mistyped key stops the load; fields read before it keep their new
		// values, and the rest keep their old ones.
		try {
			suid = json.getLong("suid");
			nickname = json.getString("nickname");
			sign = json.getString("sign");
			flowers = json.getInt("flowers");
			face = json.getString("face");
			lift = json.getInt("lift");
			rank = json.getInt("rank");
			following = json.getInt("following");
			type = json.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
