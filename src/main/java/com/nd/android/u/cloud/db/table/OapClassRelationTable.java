/*
 * Describes the SQLite table uu_classrelation and a temp copy with the same columns and key, each
 * linking a uid to a class with an fid, a type and a course. parseCursor turns one cursor row into
 * an OapClassRelation. CREATE_INDEX1 and DROP_INDEX1 act on the same index name, so the drop
 * removes what the create built.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapClassRelation;

/**
 * 
 * 班级成员、老师关系数据表
 * 
 */
public class OapClassRelationTable implements BaseColumns {
    public static final String TAG = "OapClassRelationTable";

    public static final String TABLE_NAME = "uu_classrelation";
    public static final String TABLE_NAME_TEMP = "uu_classrelation_temp";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_FID = "fid";
    public static final String FIELD_CLASSID = "classid";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_COURSE_ID = "courseid";
    public static final String FIELD_COURSE_NAME = "course_name";

    /**
     * _ID is listed for projections, but parseCursor never reads it, and the table declares it as
     * a plain integer rather than a key.
     */
    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID, FIELD_CLASSID, FIELD_TYPE,
            FIELD_COURSE_NAME, FIELD_COURSE_ID, FIELD_FID };

    /**
     * The five-column key lets one uid appear many times, once for each distinct fid, classid,
     * type and courseid; two rows that differ only in course_name collide.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" //
            + _ID + " integer , " //
            + FIELD_UID + " integer not null ," //
            + FIELD_CLASSID + " integer ," //
            + FIELD_TYPE + " integer ," //
            + FIELD_COURSE_ID + " integer ," //
            + FIELD_COURSE_NAME + " text ," //
            + FIELD_FID + " integer , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_FID + ", " + FIELD_CLASSID + "," + FIELD_TYPE
            + " ," + FIELD_COURSE_ID + " ))";

    /**
     * Has the same columns and key as CREATE_TABLE, but declares course_name, fid and courseid in
     * a different order. Copying rows between the two tables by position instead of by column name
     * would therefore put values in the wrong columns.
     */
    public static final String CREATE_TABLE_TEMP = "create table " + TABLE_NAME_TEMP + " (" //
            + _ID + " integer , " //
            + FIELD_UID + " integer not null ," //
            + FIELD_CLASSID + " integer ," //
            + FIELD_TYPE + " integer ," //
            + FIELD_COURSE_NAME + " text ," //
            + FIELD_FID + " integer ," //
            + FIELD_COURSE_ID + " integer , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_FID + ", " + FIELD_CLASSID + "," + FIELD_TYPE
            + " ," + FIELD_COURSE_ID + " ))";

    public static final String CREATE_INDEX = "CREATE INDEX uu_classrelation_INDEX1 ON uu_classrelation(uid,fid,classid)";
    public static final String CREATE_INDEX1 = "CREATE INDEX uu_classrelation_INDEX2 ON uu_classrelation(uid,type,classid)";
    public static final String DROP_INDEX1 = "DROP INDEX uu_classrelation_INDEX2";

    /**
     * Returns null with a warning for a null or empty cursor. Otherwise it reads the cursor's
     * current row, which the caller must have positioned, and it needs every column it reads in
     * the projection. uid is read as a long, while classid, fid, type and courseid are read as
     * ints.
     */
    public static OapClassRelation parseCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        } else {
            OapClassRelation cassMasters = new OapClassRelation();
            cassMasters.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
            cassMasters.setClassid(cursor.getInt(cursor.getColumnIndex(FIELD_CLASSID)));
            cassMasters.setFid(cursor.getInt(cursor.getColumnIndex(FIELD_FID)));
            cassMasters.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
            cassMasters.setCourse_name(cursor.getString(cursor.getColumnIndex(FIELD_COURSE_NAME)));
            cassMasters.setCourseid(cursor.getInt(cursor.getColumnIndex(FIELD_COURSE_ID)));
            return cassMasters;
        }

    }

}
