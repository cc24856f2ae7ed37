/*
 * Describes the SQLite table uu_grouprelation, which links a uid and a member fid to a group gid
 * with the member's nickname, grade, sex and update time, and turns one cursor row into an
 * OapGroupRelation.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapGroupRelation;

/**
 * 群组成员关系表
 * 
 */
public class OapGroupRelationTable implements BaseColumns {
    public static final String TAG = "UserInfo";

    public static final String TABLE_NAME = "uu_grouprelation";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_FID = "fid";
    public static final String FIELD_GID = "gid";
    public static final String FIELD_UPDATETIME = "updatetime";
    public static final String FIELD_NICKNAME = "nickname";
    public static final String FIELD_GRADE = "grade";
    public static final String FIELD_SEX = "sex";

    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID, FIELD_FID, FIELD_GID,
            FIELD_UPDATETIME, FIELD_NICKNAME, FIELD_GRADE, FIELD_SEX };

    /**
     * The key (uid, fid, gid) allows one row per member per group for each uid, and all three key
     * columns are declared not null. updatetime is an integer column here, not text.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" //
            + _ID + " integer, " //
            + FIELD_UID + " integer not null ," //
            + FIELD_FID + " integer not null ," //
            + FIELD_GID + " integer not null ," //
            + FIELD_UPDATETIME + " integer ," //
            + FIELD_NICKNAME + " text ," //
            + FIELD_GRADE + " integer ," //
            + FIELD_SEX + " integer , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_FID + "," + FIELD_GID + "))";

    /**
     * Covers uid and gid without fid, so a query listing every member of one group for a uid can
     * use this index.
     */
    public static final String CREATE_INDEX = "CREATE INDEX uu_grouprelation_INDEX1 ON uu_grouprelation(uid,gid)";

    /**
     * Returns null with a warning for a null or empty cursor. Otherwise it reads the current row,
     * which the caller must have positioned. The three ids and updatetime are read as longs, grade
     * and sex as ints, and nickname as a string.
     */
    public static OapGroupRelation parseCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        } else {
            OapGroupRelation oapGroupRelation = new OapGroupRelation();
            oapGroupRelation.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
            oapGroupRelation.setFid(cursor.getLong(cursor.getColumnIndex(FIELD_FID)));
            oapGroupRelation.setGid(cursor.getLong(cursor.getColumnIndex(FIELD_GID)));

            oapGroupRelation.setUpdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_UPDATETIME)));
            oapGroupRelation.setNickname(cursor.getString(cursor.getColumnIndex(FIELD_NICKNAME)));
            oapGroupRelation.setGrade(cursor.getInt(cursor.getColumnIndex(FIELD_GRADE)));
            oapGroupRelation.setSex(cursor.getInt(cursor.getColumnIndex(FIELD_SEX)));

            return oapGroupRelation;
        }
    }

}
