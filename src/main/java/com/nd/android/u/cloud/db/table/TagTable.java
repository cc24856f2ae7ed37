/*
 * Declares the tag table, stored under the name uu_ability, and maps one row into a TagInfo
 * holding a user's tag id and tag name. The key is the autoincrement _id rather than uid, so one
 * user can have several tag rows.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.TagInfo;

/**
 * 标签
 * 
 */
public class TagTable implements BaseColumns {
		
	public static final String TAG = "AlbumTable";
	public static final String TABLE_NAME = "uu_ability";//--标签
	
	public static final String FIELD_UID = "uid";
	public static final String FIELD_TIGID = "tigid";
	public static final String FIELD_TAGNAME = "tagname";
	
	public static final String[] TABLE_COLUMNS = {
		_ID ,FIELD_UID, FIELD_TIGID, FIELD_TAGNAME  
	};
	
	/**
	 * uid is required, while tigid and tagname may be NULL; parseCursor reads a NULL tigid back as
	 * 0 through getInt.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
		+ " (" + _ID +" integer primary key autoincrement"//-- 本地标识
		+ ", " + FIELD_UID + "  BIGINT not null " //--用户ID 
		+ "," + FIELD_TIGID + " integer" //--标签ID
		+ "," + FIELD_TAGNAME + " text " //--标签名称
		+")";

    /**
     * 以Cursor类型返回结果中解析出标签信息
     * @param cursor
     * @return TagInfo或null（当Cursor为null或空）
     */
    public static TagInfo parseCursor(Cursor cursor) {
    	TagInfo result = null;
        // Reads only the current row; the caller positions the cursor. A null or empty cursor logs
        // a warning and yields null.
        if (cursor != null && cursor.getCount() != 0) {
        	result = new TagInfo();
        	result.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
        	result.setTagid(cursor.getInt(cursor.getColumnIndex(FIELD_TIGID)));
        	result.setTagname(cursor.getString(cursor.getColumnIndex(FIELD_TAGNAME)));
        } else {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
        }
        return result;
    }
}
