/*
 * Serializable holder for a user's id, nickname, avatar URL and grade. It is filled either from
 * JSON by LoadFromJson or through the lowercase-named setters, and read back through the matching
 * getters. Defaults are 0 and empty strings.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfo implements Serializable {
	private long uid = 0; //用户ID
	private String nickname = ""; //用户昵称
	private String face_url = ""; //用户头像url
	private int grade = 0; //等级

	/**
	 * Keys are read in the order uid, nickname, face_url, grade. A missing or mistyped key is
	 * printed, and the fields after it keep their prior values.
	 */
	public void LoadFromJson(JSONObject json) {
		try {
			uid = json.getLong("uid");
			nickname = json.getString("nickname");
			face_url = json.getString("face_url");
			grade = json.getInt("grade");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void setuid(long uid){
		this.uid = uid;
	}
	public long getuid(){
		return this.uid;
	}
	public void setnickname(String nickname){
		this.nickname = nickname;
	}
	public String getnickname(){
		return this.nickname;
	}
	public void setface_url(String face_url){
		this.face_url = face_url;
	}
	public String getface_url(){
		return this.face_url;
	}
	public void setgrade(int grade){
		this.grade = grade;
	}
	public int getgrade(){
		return this.grade;
	}

}
