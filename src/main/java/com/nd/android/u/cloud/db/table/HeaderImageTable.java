/*
 * Declares uu_header, which keeps one header-image URL per user together with two timestamps, and
 * maps a cursor row to a HeaderImage.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.cloud.bean.HeaderImage;

public class HeaderImageTable implements BaseColumns {
	public static final String TAG = "HeadImageTable";
	public static final String TABLE_NAME = "uu_header";

	public static final String FIELD_UID = "uid";
	public static final String FIELD_URL = "url";
	public static final String FIELD_UPDATETIME = "updatetime"; 
	public static final String FIELD_SHOWUPDATETIME = "showupdatetime"; 
	
	public static final String[] TABLE_COLUMNS = new String[]{_ID, FIELD_UID, FIELD_URL,FIELD_UPDATETIME,FIELD_SHOWUPDATETIME};
	/**
	 * uid is the primary key, so each user has at most one row. _ID is an ordinary integer column
	 * that may be left empty.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
            + " ("
            + _ID + " integer  , "
            + FIELD_UID + " long primary key,"
            + FIELD_URL + " text, "
            + FIELD_UPDATETIME + " long, "
            + FIELD_SHOWUPDATETIME + " long "
            +")";
	public static final String CREATE_INDEX = "CREATE INDEX uu_header_INDEX1 ON uu_header("+FIELD_UID+")";
	
    /**
     * Returns null quietly for a null or empty cursor. Otherwise it reads the current row by
     * column name without moving the cursor.
     */
    public static HeaderImage parseCursor(Cursor cursor) {
    	HeaderImage header;
    	if(cursor != null && cursor.getCount() != 0) {
    		header = new HeaderImage();
    		header.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
    		header.setUrl(cursor.getString(cursor.getColumnIndex(FIELD_URL)));
    		header.setUpdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_UPDATETIME)));
    		header.setShowupdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_SHOWUPDATETIME)));
    	}else {
			header = null;
    	}
    	return header;
    }
}
