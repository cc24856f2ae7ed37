/*
 * Holds one picture comment's author, content and id. LoadFromJson turns the numeric dateline into
 * a display string, so dateline stays text rather than a timestamp.
 */
package com.nd.weibo.buss.type;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PicCommentInfo {
	public long uid = 0; //用户ID
	public String nickname = ""; //用户昵称
	public String face_url = ""; //用户头像url
	public String dateline = ""; //记录的时间
	public String content = ""; //记录的内容
	public String cid = "";
	
	public void LoadFromJson(JSONObject json) {
		try {
			uid = json.getLong("uid");
			nickname = json.getString("nickname");
			face_url = json.getString("face_url");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// dateline arrives in seconds. Multiplying it by 1000 as a long gives the milliseconds
			// Date needs, and the result is formatted in the device's default time zone.
			dateline = dateFormat.format(new Date(1000 * json.getLong("dateline")));
			content = json.getString("content");
		    cid = json.getString("cid");	    
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
