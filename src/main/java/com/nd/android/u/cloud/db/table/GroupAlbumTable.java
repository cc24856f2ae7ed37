/*
 * Defines uu_group_album, where each image id owns one row holding the group id, creator uid,
 * thumbnail and large URLs, file_dna, navcnt, and create and update times stored as text. It
 * converts a cursor row into the same Image bean that AlbumTable fills. There is no column array,
 * so queries must name their columns themselves.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.Image;

public class GroupAlbumTable implements BaseColumns {
	public final static String TAG = "GroupAlbumTable";
	
	/**
	 * This statement sits above the constants it uses. Qualifying them with GroupAlbumTable makes
	 * the forward reference legal, and because they are compile-time string constants their values
	 * are inlined, so the built statement is complete.
	 */
	public static final String CREATE_TABLE = "create table "+GroupAlbumTable.TABLE_NAME+" ( " +
			GroupAlbumTable.FIELD_IMAGEID+" BIGINT primary key, "+
			GroupAlbumTable.FIELD_CREATEUID+" integer, "+
			GroupAlbumTable.FIELD_GID+" integer not null, "+
			GroupAlbumTable.FIELD_IMG_THUMB_URL + " text, "+
			GroupAlbumTable.FIELD_IMG_LARGE_URL + " text, "+
			GroupAlbumTable.FIELD_FILE_DNA + " text, "+
			GroupAlbumTable.FIELD_NAV_CNT + " integer, "+
			GroupAlbumTable.FIELD_CREATETIME + " text, "+
			GroupAlbumTable.FIELD_UPDATETIME + " text "+
			" ) ";

	public static final String TABLE_NAME = "uu_group_album";
	
	public static final String FIELD_IMAGEID = "imageId";
	public static final String FIELD_CREATEUID = "creator_uid";
	public static final String FIELD_GID = "gid";
    public static final String FIELD_IMG_THUMB_URL = "thumburl"; 
    public static final String FIELD_IMG_LARGE_URL = "largeurl"; 
    public static final String FIELD_NAV_CNT = "navcnt";
    public static final String FIELD_FILE_DNA = "file_dna";
    public static final String FIELD_CREATETIME = "create_time"; // 创建时间
	public static final String FIELD_UPDATETIME = "update_time"; // 修改时间
	
	/**
	 * imageId is the primary key, so a second insert for the same image conflicts. Reads the
	 * cursor's current row without moving it, and a null or empty cursor gives null after a
	 * warning. The create and update times come back as the stored text, unparsed.
	 */
	public static Image parseCursor(Cursor cursor) {
		Image image = null;
    	if(cursor != null && cursor.getCount() != 0) {
    		image = new Image();
    		image.setCreateUid(cursor.getLong(cursor.getColumnIndex(FIELD_CREATEUID)));
    		image.setGid(cursor.getLong(cursor.getColumnIndex(FIELD_GID)));
    		image.setUrl_160(cursor.getString(cursor.getColumnIndex(FIELD_IMG_THUMB_URL)));
    		image.setUrl_480(cursor.getString(cursor.getColumnIndex(FIELD_IMG_LARGE_URL)));
    		image.setNav_cnt(cursor.getInt(cursor.getColumnIndex(FIELD_NAV_CNT)));
    		image.setFile_dna(cursor.getString(cursor.getColumnIndex(FIELD_FILE_DNA)));
    		image.setImageId(cursor.getLong(cursor.getColumnIndex(FIELD_IMAGEID)));
    		image.setCreateTime(cursor.getString(cursor.getColumnIndex(FIELD_CREATETIME)));
    		image.setUpdateTime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATETIME)));
    	}else {
    		Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			image  = null;
    	}
    	return image;
    }
}
