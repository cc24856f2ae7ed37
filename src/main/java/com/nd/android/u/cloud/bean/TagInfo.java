/*
 * Holds one tag attached to a user, filled from JSON keys uid, tag_name and tag_id; groupname is
 * set only through its setter. Two tags count as equal when their tag ids match, whatever their
 * names.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/*
 * 标签信息
 *
 */
public class TagInfo implements Serializable{
	private long uid;
	private int tagid;
	 private String tagname;
	 
	 private String groupname;
	 
	 public void setJsonObject(JSONObject jsonobject){
		 uid = JSONObjecthelper.getLong(jsonobject, "uid");
		 tagname = JSONObjecthelper.getString(jsonobject, "tag_name");
		 tagid = JSONObjecthelper.getInt(jsonobject, "tag_id");
	 }

	public String getGroupname() {
		// Replaces a null group name with an empty string and stores it, so this getter never
		// returns null.
		if(groupname==null){
			groupname  = "";
		}
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tigid) {
		this.tagid = tigid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	
	/**
	 * 重写toString方法，返回标签名用于显示
	 */
	@Override
	public String toString() {
		return tagname;
	}
	
	/**
	 * 判断添加的标签与已存在的标签是否一致
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof TagInfo) {
			TagInfo tag = (TagInfo) o;
			if (tag.getTagid() ==tagid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A constant hash keeps hashCode consistent with equals, since two tags with the same tagid
	 * always hash alike.
	 */
	@Override
	public int hashCode() {
		return 0;
	}
}
