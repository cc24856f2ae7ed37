/*
 * Declares uu_friendrelation, which links a user's uid to a friend fid within a group fgid, with
 * an optional note, and rebuilds a FriendRelation from a cursor row. CREATE_TABLE and CREATE_INDEX
 * set up the table, and parseCursor reads the current row by name.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.FriendRelation;

/**
 * @description 好友关系信息
 */
public class FriendRelationTable implements BaseColumns {
	public static final String TAG = "UserInfo";
	public static final String TABLE_NAME = "uu_friendrelation";

	public static final String FIELD_UID = "uid"; // pk1 主键
	public static final String FIELD_FGID = "fgid"; // pk3
	public static final String FIELD_NOTE = "note";
	public static final String FIELD_FID = "fid"; // pk2

	public static final String[] TABLE_COLUMNS =
			new String[]{_ID, FIELD_UID, FIELD_FGID, FIELD_FID,FIELD_NOTE};
	
	/**
	 * _ID is a plain integer here, not a key. The composite primary key on uid, fid and fgid means
	 * inserting the same triple twice violates the constraint, while the same friend may still
	 * appear under different groups.
	 */
	public static final String CREATE_TABLE = "create table "
		+ TABLE_NAME
		+ " ("
		+ _ID + " integer, "
		+ FIELD_UID + " integer not null ,"
		+ FIELD_FGID + " integer ,"
		+ FIELD_NOTE + " text ,"
		+ FIELD_FID + " integer, "
		+ " constraint pk_t3 primary key ("+FIELD_UID+","+FIELD_FID+","+FIELD_FGID+")"
		+ ")";
	
	public static final String CREATE_INDEX = "CREATE INDEX uu_friendrelation_INDEX1 ON uu_friendrelation("+FIELD_UID+","+FIELD_FID+","+FIELD_FGID+")";
	
    /**
     * The caller positions the cursor beforehand. A null or empty cursor logs a warning and gives
     * null.
     */
    public static FriendRelation parseCursor(Cursor cursor) {
    	FriendRelation relation;
    	if(cursor != null && cursor.getCount() != 0) {
    		relation = new FriendRelation();
    		relation.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
    		relation.setFgid(cursor.getInt(cursor.getColumnIndex(FIELD_FGID)));
    		relation.setFid(cursor.getLong(cursor.getColumnIndex(FIELD_FID)));
    		relation.setNoTe(cursor.getString(cursor.getColumnIndex(FIELD_NOTE)));
    	}else {
    		Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			relation = null;
    	}
    	return relation;
    }
}
