/*
 * Holds one user's flower count, read from the JSON keys tuid and f_flower_count.
 */
package com.nd.android.u.cloud.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户鲜花数信息
 */
public class FlowerCountInfo {

	private long uid = 0;// 用户ID

	private int flower = 0;// 鲜花数

	
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getFlower() {
		return flower;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}


	/**
	 * 从json格式数据读取的信息
	 */
	public void LoadFromJson(JSONObject obj) {
		// A missing tuid aborts before the count is read, so flower keeps its previous value.
		try {
			uid = obj.getLong("tuid");
			flower = obj.getInt("f_flower_count");
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}
}
