/*
 * Declares uu_app_type, a two-column text table mapping a type code to its name, and maps a cursor
 * row to an OapAppType.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapAppType;

/**
 * @description App类型信息
 */
public class OapAppTypeTable implements BaseColumns {
	public static final String TAG = "OapAppTypeTable";
	public static final String TABLE_NAME = "uu_app_type";

	public static final String FIELD_ID = "typecode"; // 类型标识
	public static final String FIELD_NAME = "typename"; // 类型名称

	public static final String[] TABLE_COLUMNS = new String[]{FIELD_ID, FIELD_NAME };
	/**
	 * There is no _id column and no key, even though the class implements BaseColumns. Queries
	 * must therefore not request _ID, and duplicate type codes are accepted.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
            + " ("
            + FIELD_ID + " text ,"
            + FIELD_NAME + " text "
            +")";
	
    /**
     * Reads the current row by name without moving the cursor. A null or empty cursor logs a
     * warning and returns null.
     */
    public static OapAppType parseCursor(Cursor cursor) {
    	OapAppType type;
    	if(cursor != null && cursor.getCount() != 0) {
    		type = new OapAppType();
    		type.setTypecode(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
    		type.setTypename(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
    	}else {
    		Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			type = null;
    	}
    	return type;
    }
	
}
