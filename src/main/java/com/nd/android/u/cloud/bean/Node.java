/*
 * Models one node of a contact tree (unit, department, person, class or virtual node) as a type
 * plus the id fields that type uses, so nodes can be compared and kept in hash-based collections.
 * The seven-argument constructor captures whatever uid GlobalVariable's instance holds at that
 * moment; the no-argument constructor leaves every field zero. equals uses type to choose which
 * ids matter, and hashCode returns type alone, which keeps equal nodes in one bucket.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.data.GlobalVariable;

import java.io.Serializable;

/**
 * 树节点
 */
public class Node implements Serializable 
{
	private static final long serialVersionUID = 1L;

	/**
	 * 用户uid
	 */
	private long uid;
	
	/**
	 * 班级id
	 */
	private int classid;
	
	/**
	 * 虚拟机构id
	 */
	private int virtualid;
	
	/**
	 * 单位id
	 */
	private int unitid;
	
	/**
	 * 部门id
	 */
	private int deptid;

	/**
	 * 好友id
	 */
	private long fid;

	/**
	 * 类型
	 */
	private int type;
	
	/**
	 * 节点的种类
	 */
	private int classType;

	/**
	 * 群人数
	 */
	private int userCount;

	public Node() 
	{
		
	}
	
	/**
	 * Argument order (unitid, deptid, fid, classid, virtualid, type, classType) differs from the
	 * field order, so check positions when calling; userCount stays 0 here.
	 */
	public Node(int unitid,int deptid,long fid,int classid,int virtualid,int type,int classType) 
	{
		this.uid = GlobalVariable.getInstance().getUid();
		this.unitid = unitid;
		this.deptid = deptid;
		this.fid = fid;
		this.type = type;
		this.classid = classid;
		this.virtualid = virtualid;
		this.classType = classType;
	}
	public int getUnitid() 
	{
		return unitid;
	}

	public void setUnitid(int unitid) 
	{
		this.unitid = unitid;
	}

	public int getDeptid() 
	{
		return deptid;
	}

	public void setDeptid(int deptid) 
	{
		this.deptid = deptid;
	}

	public long getFid() 
	{
		return fid;
	}

	public void setFid(long fid) 
	{
		this.fid = fid;
	}

	public int getType() 
	{
		return type;
	}

	public void setType(int type) 
	{
		this.type = type;
	}

	/**
	 * Both nodes must share type, then only the ids that type uses are compared; uid, userCount
	 * and unused ids are ignored, so two department nodes with deptid 5 but different unitid are
	 * equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Node))
		{
			return false;
		}

		Node node = (Node) o;
		if(node.type != type)
		{
			return false;
		}
		
		switch(type)
		{
		case TreeNode.OAPUNITNODETYPE://单位节点
			return unitid == node.unitid;
		case TreeNode.OAPDEPARTNODETYPE://部门节点
			return deptid == node.deptid;
		// A person matches only when fid, deptid, classType and classid all agree, so one fid
		// placed under two departments gives two distinct nodes.
		case TreeNode.OAPUSERNODETYPE://人员
			return fid == node.fid
					&& deptid == node.deptid
					&& classType == node.classType
					&& classid == node.classid;
		case TreeNode.OAPCLASSTYPE://班级
			return classid == node.classid;
		case TreeNode.VIRTUALTYPE://虚拟节点
			return virtualid == node.virtualid && classid == node.classid;
		default:
			return false;
		}
	}

	@Override
	public String toString() 
	{
		return String.format("unitid=%s,deptid=%s,fid=%s,classid=%s,virtualid=%s,type=%s", unitid,deptid,fid,classid,virtualid,type);
	}
	
	/**
	 * Consistent with equals because equal nodes always share type, but every node of one type
	 * falls into the same hash bucket.
	 */
	@Override
	public int hashCode() 
	{
		return type;//equals相等的两个对象的hashcode一定相等
	}

	public int getClassid() 
	{
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}
	
	public void setVirtualid(int virtualid){
		this.virtualid = virtualid;
	}
	
	public int getVirtualid()
	{
		return this.virtualid;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
	
}
