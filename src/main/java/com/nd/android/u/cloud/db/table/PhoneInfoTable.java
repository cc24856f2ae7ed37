/*
 * Declares the call-record table uu_phoneinfo and maps one row of it to a PhoneInfo. CREATE_TABLE
 * and the TABLD_COLUMNS projection use the same name constants, and parseCursor reads by name from
 * the row the caller has already moved the cursor to.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.PhoneInfo;
import com.nd.android.u.cloud.db.UDatabase;

import java.text.ParseException;

/** 通信记录数据库类
 */
public class PhoneInfoTable implements BaseColumns {
	public static final String TAG = "PhoneInfoTable";
	
	public static final String TABLE_NAME = "uu_phoneinfo";
	
	public static final String FIELD_ID = "_id";
	
	public static final String FIELD_UID = "uid";
	
	public static final String FIELD_TELEPHONENUM = "telephonenum";

	public static final String FIELD_BEGINTIME = "begintime";
	
	public static final String FIELD_ENDTIME = "endtime";
	
	public static final String FIELD_TYPE = "type";
	
	public static final String FIELD_SELFUID = "selfuid";

	public static final String[] TABLD_COLUMNS = new String[] { FIELD_ID,
			FIELD_UID, FIELD_TELEPHONENUM, FIELD_BEGINTIME, FIELD_ENDTIME, FIELD_TYPE, FIELD_SELFUID };

	/**
	 * begintime is declared as a non-null date and is read back as text through
	 * UDatabase.DB_DATE_FORMATTER, so writers must store it in that formatter's format. endtime,
	 * by contrast, is a plain BIGINT read with getLong, and selfuid is required on every row.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " (" + FIELD_ID + " integer primary key autoincrement" + ", "+ FIELD_UID + " BIGINT"+ ", "
			+ FIELD_TELEPHONENUM + " text" + ", " + FIELD_BEGINTIME
			+ " date not null" + ", " + FIELD_ENDTIME + " BIGINT" + ", "
			+ FIELD_TYPE + " integer" 
			+ "," + FIELD_SELFUID + " BIGINT not null" 
			+ ")";

    /**
     * 以Cursor类型返回结果中解析出电话记录
     * @param cursor
     * @return PhoneInfo或null（当Cursor为null或空）
     */
    public static PhoneInfo parseCursor(Cursor cursor) {
        PhoneInfo result = null;
        // A null or empty cursor returns null without logging anything.
        if (cursor != null && cursor.getCount() != 0) {
        	result = new PhoneInfo();
        	// If begintime does not parse, only a warning is logged and begintime stays unset on
        	// the result; the remaining fields are still filled in.
        	try{
        	result.setBegintime(UDatabase.DB_DATE_FORMATTER.parse(cursor.getString(cursor
					.getColumnIndex(FIELD_BEGINTIME))));
        	}catch (ParseException e) {
        		Log.w(TAG, "电话记录的时间获取失败"); 
			}
        	result.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
        	result.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
        	result.setTelephonenum(cursor.getString(cursor.getColumnIndex(FIELD_TELEPHONENUM)));
        	result.setSelfuid(cursor.getLong(cursor.getColumnIndex(FIELD_SELFUID)));
        	result.setEndtime(cursor.getLong(cursor.getColumnIndex(FIELD_ENDTIME)));
        }
        return result;
 
    }
	
	


}
