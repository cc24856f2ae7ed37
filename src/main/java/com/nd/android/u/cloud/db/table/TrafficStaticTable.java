/*
 * Declares the traffic statistics table uu_trafficstatic, an index on its uid column and the
 * statement that drops that index, and maps one row into a TrafficStatic. CREATE_INDEX and
 * DROP_INDEX both name the index uu_trafficstatic_INDEX1, so renaming it means changing both
 * strings. parseCursor reads by column name from the cursor's current row.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.TrafficStatic;
import com.nd.android.u.cloud.db.UDatabase;

import java.text.ParseException;

public class TrafficStaticTable implements BaseColumns {
	public static final String TAG = "TrafficStaticTable";
	
	public static final String TABLE_NAME = "uu_trafficstatic";
	
	public static final String FIELD_ID = "_id";
	
	public static final String FIELD_NETWORKTYPE = "networktype";
	
	public static final String FIELD_COUNT = "count";
	
	public static final String FIELD_RECSENTYPE = "recsentype";
	
	public static final String FIELD_CREATEDAT = "createdAt";
	
	public static final String FIELD_UID = "uid";
	
	public static final String FIELD_ONLINETIME = "onlinetime"; //--登陆时间

	public static final String[] TABLD_COLUMNS = new String[] { FIELD_ID,
			FIELD_NETWORKTYPE, FIELD_COUNT, FIELD_RECSENTYPE, FIELD_CREATEDAT, FIELD_UID, FIELD_ONLINETIME };

	/**
	 * The column order here differs from TABLD_COLUMNS, which does no harm because parseCursor
	 * looks columns up by name. createdAt must be non-null and is parsed as a date on read; uid
	 * and onlinetime are BIGINT and read with getLong.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " (" + FIELD_ID + " integer primary key autoincrement" + " , "
			+ FIELD_NETWORKTYPE + " integer" + ", " + FIELD_COUNT
			+ " integer" + ", "	+ FIELD_RECSENTYPE + " integer" + ", "
			+ FIELD_UID + " BIGINT" + ", "
			+ FIELD_ONLINETIME + " BIGINT" + ", "
			+ FIELD_CREATEDAT + " date not null"
			+ ")";
	
	public static final String CREATE_INDEX= "CREATE INDEX uu_trafficstatic_INDEX1 ON uu_trafficstatic(uid)";
	
	/**
	 * The statement has no IF EXISTS, so SQLite raises an error when the index is absent; it
	 * succeeds only after CREATE_INDEX has created the index.
	 */
	public static final String DROP_INDEX="DROP INDEX uu_trafficstatic_INDEX1";
    /**
     * 以Cursor类型返回结果中解析出流量统计信息
     * @param cursor
     * @return TrafficStatic或null（当Cursor为null或空）
     */
    public static TrafficStatic parseCursor(Cursor cursor) {
    	TrafficStatic result = null;
        if (cursor != null && cursor.getCount() != 0) {
        	result = new TrafficStatic();
        	// A createdAt that cannot be parsed is logged at verbose level and left unset; the
        	// remaining fields are still read.
        	try{
        		result.setCreatedAt(UDatabase.DB_DATE_FORMATTER.parse(cursor.getString(cursor
					.getColumnIndex(FIELD_CREATEDAT))));
        	}catch (ParseException e) {
        		Log.v(TAG, "聊天记录的时间获取失败"); 
			}
        	result.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
        	result.setOnlinetime(cursor.getLong(cursor.getColumnIndex(FIELD_ONLINETIME)));
        	result.setNetworktype(cursor.getInt(cursor.getColumnIndex(FIELD_NETWORKTYPE)));
        	result.setCount(cursor.getInt(cursor.getColumnIndex(FIELD_COUNT)));
        	result.setRecsentype(cursor.getInt(cursor.getColumnIndex(FIELD_RECSENTYPE)));
         } else {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        }
        return result;
    }
}
