/*
 * Defines uu_flower, a table of counts keyed by uid, fuid and tuid with an update time, along with
 * an index on uid and the statement that drops that index. It also maps a cursor row to a Flower.
 * parseCursor reads columns by name from the cursor's current row.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.cloud.bean.Flower;

public class FlowerTable implements BaseColumns {
	public static final String TAG = "HeadImageTable";
	public static final String TABLE_NAME = "uu_flower";

	public static final String FIELD_UID = "uid";
	public static final String FIELD_FUID = "fuid";
	public static final String FIELD_TUID = "tuid";
	public static final String FIELD_UPDATETIME = "updatetime";
	public static final String FIELD_COUNT = "count";
	public static final String[] TABLE_COLUMNS = new String[]{_ID, FIELD_UID, FIELD_FUID, FIELD_UPDATETIME, FIELD_TUID, FIELD_COUNT};
	public static final String CREATE_TABLE = "create table " + TABLE_NAME
            + " ("
            + _ID + " integer primary key autoincrement, "
            + FIELD_UID + " long not null ,"
            + FIELD_FUID + " long, "
            + FIELD_UPDATETIME + " long, "
            + FIELD_TUID + " long, "
            + FIELD_COUNT + " integer "
            +")";
	/**
	 * CREATE_INDEX and DROP_INDEX both name uu_flower_INDEX1, so the drop succeeds only once the
	 * index exists. Without the index, lookups by uid scan the whole table.
	 */
	public static final String CREATE_INDEX = "CREATE INDEX uu_flower_INDEX1 ON uu_flower("+FIELD_UID+")";
	public static final String DROP_INDEX = "DROP INDEX uu_flower_INDEX1";
	
    /**
     * Unlike most parsers here, this one returns null for a null or zero-row cursor without
     * logging. The caller must have positioned the cursor on a row.
     */
    public static Flower parseCursor(Cursor cursor) {
    	Flower flower;
    	if(cursor != null && cursor.getCount() != 0) {
    		flower = new Flower();
    		flower.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
    		flower.setTuid(cursor.getLong(cursor.getColumnIndex(FIELD_TUID)));
    		flower.setUpdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_UPDATETIME)));
    		flower.setFuid(cursor.getLong(cursor.getColumnIndex(FIELD_FUID)));
    		flower.setCount(cursor.getInt(cursor.getColumnIndex(FIELD_COUNT)));
    	}else {
			flower = null;
    	}
    	return flower;
    }
}
