/*
 * Declares the SMS query detail table uu_smsquerydetail and maps one row of it into a
 * SmsQueryDetailBean. The TABLD_COLUMNS projection and CREATE_TABLE share the column constants,
 * and parseCursor reads whichever row the cursor is already on.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.cloud.bean.SmsQueryDetailBean;

/** 短信查询数据库类
 */
public class SmsQueryDetailTable implements BaseColumns {
	public static final String TAG = "SmsQueryDetailTable";
	
	public static final String TABLE_NAME = "uu_smsquerydetail";
	
	public static final String FIELD_ID = "_id";
	
	public static final String FIELD_USERNAME = "username";
	
	public static final String FIELD_STATUS = "status";
	
	public static final String FIELD_PHONE = "phone";
	
	public static final String FIELD_TIME = "time";
	
	public static final String FIELD_ISREAD = "isread";
	
	public static final String FIELD_SMSID = "smsid";
	
	public static final String FIELD_SELFUID = "selfuid";

	public static final String[] TABLD_COLUMNS = new String[] { 
	    FIELD_ID,FIELD_TIME , FIELD_SELFUID, FIELD_SMSID, FIELD_ISREAD,
	    FIELD_USERNAME, FIELD_STATUS, FIELD_PHONE };

	/**
	 * time is stored as text and handed to setTime2 unchanged, so the table imposes no date
	 * format. status and isread are integers, and every insert must supply selfuid.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " (" + FIELD_ID + " integer primary key autoincrement" 
			+ ", " + FIELD_USERNAME + " text" 
			+ ", " + FIELD_STATUS + " integer" 
			+ ", " + FIELD_PHONE + " text" 
			+ ", " + FIELD_TIME + " text" 
			+ ", " + FIELD_ISREAD + " integer" 
			+ ", " + FIELD_SMSID + " text" 
			+ "," + FIELD_SELFUID + " BIGINT not null" 
			+ ")";

    /**
     * 以Cursor类型返回结果中解析出短信查询明细
     * @param cursor
     * @return SmsQueryDetailBean或null（当Cursor为null或空）
     */
    public static SmsQueryDetailBean parseCursor(Cursor cursor) {
        SmsQueryDetailBean result = null;
        // Returns null, with no log, for a null or empty cursor. Otherwise every column except _id
        // is copied, so the query's projection must include all of them.
        if (cursor != null && cursor.getCount() != 0) {
        	result = new SmsQueryDetailBean();
        	result.setUsername(cursor.getString(cursor.getColumnIndex(FIELD_USERNAME)));
        	result.setStatus(cursor.getInt(cursor.getColumnIndex(FIELD_STATUS)));
        	result.setPhone(cursor.getString(cursor.getColumnIndex(FIELD_PHONE)));
        	result.setTime2(cursor.getString(cursor.getColumnIndex(FIELD_TIME)));
        	result.setSmsid(cursor.getString(cursor.getColumnIndex(FIELD_SMSID)));
        	result.setSelfuid(cursor.getLong(cursor.getColumnIndex(FIELD_SELFUID)));
        	// isread is read with getInt, so a NULL stored value comes back as 0, the same as an
        	// explicit 0.
        	result.setIsRead(cursor.getInt(cursor.getColumnIndex(FIELD_ISREAD)));
        }
        return result;
 
    }
	
}
