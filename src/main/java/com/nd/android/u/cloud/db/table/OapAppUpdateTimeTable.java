/*
 * Defines the SQLite table uu_appupdatetime, which stores one update time per uid, appid and code,
 * and maps one cursor row to an OapAppUpdateTime bean. The caller runs CREATE_TABLE and
 * CREATE_INDEX to build the schema, and parseCursor reads whatever row the cursor already points
 * at.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapAppUpdateTime;

/**
 * 应用快照表
 * 
 */
public class OapAppUpdateTimeTable implements BaseColumns {
    public static final String TAG = "OapAppUpdateTimeTable";

    public static final String TABLE_NAME = "uu_appupdatetime";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_APPID = "appid";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_UPDATETIME = "updatetime";

    public static final String[] TABLE_COLUMNS = new String[] { FIELD_UID, FIELD_APPID, FIELD_CODE, FIELD_UPDATETIME };

    /**
     * The composite key allows one row per uid, appid and code combination, so a second row with
     * the same three values violates the constraint.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" //
            + FIELD_UID + " integer ," //
            + FIELD_APPID + " integer ," //
            + FIELD_CODE + " text ," //
            + FIELD_UPDATETIME + " integer , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key ("//
            + FIELD_UID + " ," //
            + FIELD_APPID + " ," //
            + FIELD_CODE + " ))";

    public static final String CREATE_INDEX = "CREATE INDEX uu_appupdatetime_INDEX1 ON uu_appupdatetime(code)";
    
    /**
     * Returns null for a null or zero-row cursor. Otherwise it reads the current row without
     * moving the cursor, so the caller must have positioned it; the query must also select all
     * four columns, because a missing column gives index -1.
     */
    public static OapAppUpdateTime parseCursor(Cursor cursor) {
        if((cursor == null) || (cursor.getCount() == 0)){
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        }else{
        	OapAppUpdateTime appUpdateTime = new OapAppUpdateTime();
        	appUpdateTime.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
        	appUpdateTime.setAppid(cursor.getInt(cursor.getColumnIndex(FIELD_APPID)));
        	appUpdateTime.setCode(cursor.getString(cursor.getColumnIndex(FIELD_CODE)));
        	appUpdateTime.setUpdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_UPDATETIME)));
            return appUpdateTime;
        }
    }
}
