/*
 * Holds one unit notification and converts it to and from a JSONObject using the keys notify_id,
 * title and add_time.
 */
package com.nd.android.u.cloud.news;

import com.nd.weibo.buss.type.BaseType;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitNotifyItem implements BaseType {
	public long notify_id = 0; // 消息ID

	public String title = ""; // 消息标题
	public long add_time; // 添加时间

	public JSONObject toJsonObj() {
		JSONObject json = new JSONObject();
		try {
			json.put("notify_id", this.notify_id);
			json.put("title", this.title);
			json.put("add_time", this.add_time);
		}catch (JSONException e) {
			// Callers get null rather than an exception when building the object fails.
			json = null;
		}
		return json;
	}
	
	/**
	 * 解析JSON
	 */
	public  boolean parseJsonString(String sjson) {
		boolean ret = false;
		try {
			JSONObject json = new JSONObject(sjson);
			// Absent keys keep the current value; a bad value after earlier keys leaves those
			// already assigned and returns false.
			if (json.has("notify_id"))
				this.notify_id = json.getLong("notify_id");
			if (json.has("title"))
				this.title = json.getString("title");
			if (json.has("add_time"))
				this.add_time = json.getLong("add_time");			
			ret = true;
		}catch (JSONException e) {
			ret = false;
		}
		return ret;
	}	
}
