/*
 * Describes the SQLite table uu_friendgroup, which maps a uid to its named friend groups by fgid,
 * and turns one cursor row into an OapFriendGroup.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapFriendGroup;

/**
 * 好友分组表
 * 
 */
public class OapFriendGroupTable implements BaseColumns {
    public static final String TAG = "UserInfo";

    public static final String TABLE_NAME = "uu_friendgroup";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_FGID = "fgid";
    public static final String FIELD_NAME = "name";

    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID, FIELD_FGID, FIELD_NAME };

    /**
     * The key (uid, fgid) uses two not-null columns, so each uid has at most one row per fgid.
     * CREATE_INDEX covers the same two columns.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" //
            + _ID + " integer, " //
            + FIELD_UID + " integer not null ," //
            + FIELD_FGID + " integer not null ," //
            + FIELD_NAME + " text , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_FGID + "))";

    public static final String CREATE_INDEX = "CREATE INDEX uu_friendgroup_INDEX1 ON uu_friendgroup(uid,fgid)";

    /**
     * Returns null with a warning for a null or empty cursor. Otherwise it reads uid, fgid and
     * name from the current row, which the caller must have positioned, and it ignores _ID.
     */
    public static OapFriendGroup parseCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        } else {
            OapFriendGroup oapFriendGroup = new OapFriendGroup();
            oapFriendGroup.setUid(cursor.getInt(cursor.getColumnIndex(FIELD_UID)));
            oapFriendGroup.setFgid(cursor.getInt(cursor.getColumnIndex(FIELD_FGID)));
            oapFriendGroup.setName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));

            return oapFriendGroup;
        }
    }

}
