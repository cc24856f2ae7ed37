/*
 * Holds a uid, nickname and data code filled by LoadFromJson; a missing key aborts the remaining
 * reads, and earlier fields keep their new values.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFriendInfo {
	public long uid = 0; 				//关注用户uid
	public String nickName = ""; 		//用户昵称
	public int data = 0; 				// 0代表就读过同一学校
									// 1代表有共同好友
	
	public void LoadFromJson(JSONObject json) {
		try {
			uid = json.getLong("uid");
			data = json.getInt("data");
			nickName = json.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
