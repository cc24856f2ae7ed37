/*
 * Links a uid to a classid through an fid and a role type (STUDENT 1, MASTER 2, GUARDIAN 3),
 * carrying privilege and course details along. equals and hashCode both use exactly classid, fid,
 * type and uid, so two rows that differ only in privilege or course count as duplicates in a Set
 * or as a HashMap key.
 */
package com.nd.android.u.cloud.bean;

/**
 * 用户与班级关系
 */
public class OapClassRelation 
{
	//1学生 2老师 3家长
	public static final int STUDENT = 1;
	public static final int MASTER = 2;
	public static final int GUARDIAN = 3;
	
	private long uid; 	//用户ID
	private int classid; 	//班级id
	private long fid; 	//人员id
	private int privilege; 	//权限
	private int type;
	private int courseid; //课程id
	private String course_name; //课程名字
	
	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public long getFid() {
		return fid;
	}

	public int getPrivilege() {
		return privilege;
	}
	
	public void setFid(long fid) {
		this.fid = fid;
	}

	public void setPrivilege(int privilege) {
		this.privilege = privilege;
	}

	public long getUid() {
		return uid;
	}

	public int getClassid() {
		return classid;
	}
	
	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}
	
	
	@Override
	public boolean equals(Object o) 
	{
		// instanceof is false for null, so equals(null) returns false.
		if(o instanceof OapClassRelation)
		{
			OapClassRelation ocr = (OapClassRelation) o;
			return ocr.getClassid() == getClassid() &&
					ocr.getFid() == getFid() &&
					ocr.getType() == getType() &&
					ocr.getUid() == getUid();
		}
		return false;
	}
	
	/**
	 * Combines the four identity fields with multiplier 31, folding each long as high half XOR low
	 * half; for example fid 4294967297 (2^32 + 1) folds to 0.
	 */
	@Override
	public int hashCode() 
	{
		int result = classid;
		result = 31 * result + (int) (fid ^ (fid >>> 32));
		result = 31 * result + type;
		result = 31 * result + (int) (uid ^ (uid >>> 32));
		return result;
	}
	
}
