/*
 * Serializable counters for one picture (praise count, comment count, whether the user praised
 * it). They start at zero, are filled by LoadFromJson or copied from another instance by setValue,
 * and change through setters. All three values are read or copied together.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PicMoreInfo implements Serializable{

	private int praiseCount;
	private int commentCount;
	private int ispraise;
	
	public PicMoreInfo() {
		super();
		praiseCount = 0;
		commentCount = 0;
		ispraise = 0;
	}

	/**
	 * Reads the keys praise_count, comment_count and ispraise; a missing key leaves that field and
	 * the later ones unchanged.
	 */
	public void LoadFromJson(JSONObject json) {	
		try {
			praiseCount = json.getInt("praise_count");
			commentCount = json.getInt("comment_count");
			ispraise = json.getInt("ispraise");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies all three counters from commentAssur, reading its private fields directly. A null
	 * argument throws NullPointerException.
	 */
	public void setValue(PicMoreInfo commentAssur) {
		commentCount = commentAssur.commentCount;
		ispraise = commentAssur.ispraise;
		praiseCount = commentAssur.praiseCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getIspraise() {
		return ispraise;
	}

	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}
}
