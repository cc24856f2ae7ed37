/*
 * Describes one member of a group from the signed-in user's view: uid is the viewer, fid the
 * member and gid the group. The two initializers fill it from normal-group or discussion-group
 * JSON, and type and classid are set afterwards through their setters. equals and hashCode use the
 * same five fields (uid, fid, classid, gid, type), so they stay consistent in hashed collections.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class OapGroupRelation implements Serializable {
	/**
	 * Values for the type field, telling which kind of group this membership belongs to.
	 */
	public static final int GROUPMEMBER = 0;//群组成员
	public static final int DEPARTMEMBER = 1;//部门群成员（老师）
	public static final int CLASSMEMBER = 2;//班级群成员
	public static final int TEACHMEMBER = 3;//家长群成员
	private long uid;
	private long fid;
	private long gid;
	private String nickname;
	private int grade;
	private int sex;
	private long updatetime;
	private int type;
	public int classid;
	@Override
	public boolean equals(Object o) {
		if (o instanceof OapGroupRelation) {
			OapGroupRelation ogr = (OapGroupRelation)o;
			if (ogr.getUid() == getUid() && ogr.getFid() == getFid()
					 && ogr.getClassid() == getClassid()
					&& ogr.getGid() == getGid() &&
					ogr.getType() == getType()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Each long is folded into an int by XORing its high and low halves, then the values are
		// combined with the multiplier 31.
		int result = (int) (uid ^ (uid >>> 32));
		result = 31 * result + (int) (fid ^ (fid >>> 32));
		result = 31 * result + classid;
		result = 31 * result + (int) (gid ^ (gid >>> 32));
		result = 31 * result + type;
		return result;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	//初始化群关系从JSON
	public void initValueByJSON(JSONObject json, long gid) {
		if (json != null) {
			fid = JSONObjecthelper.getLong(json, "uid");
			grade = JSONObjecthelper.getInt(json,"grade");
			nickname = JSONObjecthelper.getString(json, "nick");
			sex = JSONObjecthelper.getInt(json, "sex");
			this.gid = gid;
			uid = GlobalVariable.getInstance().getUid();
		}
	}
	
	//初始化讨论组群关系从JSON
	public void initDiscussionByJSON(JSONObject json, long gid) {
		// Discussion JSON gives the name under "username" and has no grade or sex, so those stay 0
		// and such members never pass the grade test.
		if (json != null) {
			fid = JSONObjecthelper.getLong(json, "uid");
			nickname = JSONObjecthelper.getString(json, "username");
			this.gid = gid;
			uid = GlobalVariable.getInstance().getUid();
		}
	}
	
	public long getGid() {
		return gid;
	}


	public long getUpdatetime() {
		return updatetime;
	}


	public long getUid() {
		return uid;
	}


	public long getFid() {
		return fid;
	}

	public void setUid(long id) {
		this.uid = id;
	}
	

	public void setFid(long fid) {
		this.fid = fid;
	}


	public void setGid(long gid) {
		this.gid = gid;
	}


	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}


	public String getNickname() {
		// Falls back in order: the stored nickname, then the current user's own name, then the
		// cached user's name, and finally the id as text. For example, an uncached fid 42 gives
		// "42".
		if (nickname != null && !"".equals(nickname)) {
			return nickname;
		} else if (fid == GlobalVariable.getInstance().getUid()) {
			return GlobalVariable.getInstance().getCurrentUserName();
		} else {
			OapUser u = UserCacheManager.getInstance().getUser(fid);
			if (u != null) {
				return u.getUserName();
			} else {
				return fid + "";
			}
		}
		
	}


	public int getGrade() {
		return grade;
	}


	public int getSex() {
		return sex;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

}
