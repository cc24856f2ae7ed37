package com.nd.android.u.cloud.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PicCommentInfo {
	public long uid = 0;
	public String nickname = "";
	public String face_url = "";
	public String date  = "";
	public String comment  = "";
	public String cid  = "";
	
	/**
	 * Only JSONException is caught; a missing key stops parsing there, leaving earlier fields
	 * updated and later ones at their previous values.
	 */
	public void LoadFromJson(JSONObject json)
	{
		try{
			uid = json.getLong("uid"); 
			nickname = json.getString("nickname"); 
			face_url = json.getString("face_url");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The date is parsed through Date(String) and re-rendered as "yyyy-MM-dd HH:mm:ss";
			// a date that Date(String) cannot parse is kept as sent.
			String rawDate = json.getString("date");
			try {
				date = formatter.format(new Date(rawDate));
			} catch (IllegalArgumentException e) {
				date = rawDate;
			}
			comment = json.getString("comment");
			cid = json.getString("cid"); 
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
}
