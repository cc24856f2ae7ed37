/*
 * Declares uu_treenodenumber, which stores one user count per tree node, keyed by the six columns
 * uid, unitid, deptid, classid, type and virtualid; this class defines no row parser.
 */
package com.nd.android.u.cloud.db.table;

import android.provider.BaseColumns;

/** 存储树各节点人数的表
 */
public class TreeNodeNumberTable implements BaseColumns{
	public static final String TABLE_NAME = "uu_treenodenumber";
	
	public static final String FIELD_UID = "uid";
	public static final String FIELD_UNITID = "unitid";
	public static final String FIELD_DEPTID = "deptid";
	public static final String FIELD_CLASSID = "classid";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_VIRTUALID = "virtualid";
	public static final String FIELD_USERCOUNT = "usercount";
	
	/**
	 * The table declares no _id column, so the projection exposes SQLite's implicit rowid under
	 * the _id name that Android cursor adapters expect.
	 */
	public static final String[] TABLE_COLUMNS = new String[] { 
		"rowid AS " + _ID, FIELD_UID ,FIELD_UNITID, FIELD_DEPTID, FIELD_CLASSID, FIELD_TYPE, FIELD_VIRTUALID, FIELD_USERCOUNT 
	};

	/**
	 * Each node is one combination of the six key columns. For example, rows that differ only in
	 * deptid (3 versus 4) are distinct, while repeating a full combination violates the key;
	 * usercount is the only non-key value.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " (" 
			+ FIELD_UID + " integer"
			+ ", " + FIELD_UNITID + " integer"
			+ ", " + FIELD_DEPTID + " integer"
			+ ", " + FIELD_CLASSID + " integer"
			+ ", " + FIELD_TYPE + " integer"
			+ ", " + FIELD_VIRTUALID + " integer"
			+ ", " + FIELD_USERCOUNT + " integer"
			+ ", "
			+ " constraint pk_t1 primary key ("+//主键
			FIELD_UID  + "," + FIELD_UNITID + "," + FIELD_DEPTID + "," + FIELD_CLASSID+ "," + FIELD_TYPE+ "," + FIELD_VIRTUALID
			+ ")"
			+")";
}
