/*
 * Defines the SQLite schema of the uu_album table, where each row ties a user id to one image's
 * thumbnail and large URLs, navcnt, file_dna and image id, and turns a cursor row back into an
 * Image. CREATE_TABLE builds the table and TABLE_COLUMNS can serve as a query projection.
 * parseCursor reads every value by column name, so the column order in the two need not match.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.Image;

public class AlbumTable implements BaseColumns {
	public static final String TAG = "AlbumTable";
	public static final String TABLE_NAME = "uu_album";
	public static final String FIELD_UID = "uid";
    public static final String FIELD_IMG_THUMB_URL = "thumburl"; //缩览图
    public static final String FIELD_IMG_LARGE_URL = "largeurl"; //原始图
    public static final String FIELD_NAV_CNT = "navcnt";
    public static final String FIELD_FILE_DNA = "file_dna";
    public static final String FIELD_IMAGEID = "imageId";
	/**
	 * _ID is listed first although parseCursor never reads it. Any projection used for parsing
	 * must include every column parseCursor reads, because getColumnIndex returns -1 for a name
	 * that is absent.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{_ID, FIELD_UID, FIELD_IMG_THUMB_URL, FIELD_IMG_LARGE_URL, FIELD_NAV_CNT, FIELD_FILE_DNA, FIELD_IMAGEID};
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
            + " ("
            + _ID + " integer primary key autoincrement, "
            + FIELD_UID + "  BIGINT not null ,"
            + FIELD_IMG_THUMB_URL + " text,"
            + FIELD_IMG_LARGE_URL + " text, "
            + FIELD_FILE_DNA + " text, "
            + FIELD_NAV_CNT + " integer, "
            + FIELD_IMAGEID + "  BIGINT"
            +")";
    
    /**
     * Reads the row the cursor already sits on and never moves it, so the caller must position it
     * first, for example with moveToFirst. A null or zero-row cursor logs a warning and yields
     * null. The thumbnail URL goes to setUrl_160 and the large URL to setUrl_480.
     */
    public static Image parseCursor(Cursor cursor) {
    	Image image;
    	if(cursor != null && cursor.getCount() != 0) {
    		image = new Image();
    		image.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
    		image.setUrl_160(cursor.getString(cursor.getColumnIndex(FIELD_IMG_THUMB_URL)));
    		image.setUrl_480(cursor.getString(cursor.getColumnIndex(FIELD_IMG_LARGE_URL)));
    		image.setNav_cnt(cursor.getInt(cursor.getColumnIndex(FIELD_NAV_CNT)));
    		image.setFile_dna(cursor.getString(cursor.getColumnIndex(FIELD_FILE_DNA)));
    		image.setImageId(cursor.getLong(cursor.getColumnIndex(FIELD_IMAGEID)));
    	}else {
    		Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			image = null;
    	}
    	return image;
    }
}
