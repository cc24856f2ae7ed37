/*
 * Describes the SQLite table uu_unitrelation and a temp copy with identical columns and key, each
 * linking a uid and fid to a unit and department with an update time. parseCursor turns one cursor
 * row into an OapUnitRelation. CREATE_INDEX1 and DROP_INDEX1 name the same index, so the drop
 * removes what the create built.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.cloud.bean.OapUnitRelation;

/**
 * 单位部门、老师关系数据表
 * 
 */
public class OapUnitRelationTable implements BaseColumns {
    public static final String TAG = "UserInfo";

    public static final String TABLE_NAME = "uu_unitrelation";
    public static final String TABLE_NAME_TEMP = "uu_unitrelation_temp";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_FID = "fid";
    public static final String FIELD_UNITID = "unitid";
    public static final String FIELD_DEPARTID = "deptid";
    public static final String FIELD_UPDATETIME = "updatetime";

    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID, FIELD_UNITID, FIELD_DEPARTID,
            FIELD_UPDATETIME, FIELD_FID };

    /**
     * The key (uid, fid, deptid, unitid) gives one row per fid, department and unit for each uid.
     * An fid listed in two departments of one unit therefore takes two rows.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" //
            + _ID + " integer , " //
            + FIELD_UID + " integer not null ," //
            + FIELD_UNITID + " integer ," //
            + FIELD_DEPARTID + " integer ," //
            + FIELD_UPDATETIME + " integer ," //
            + FIELD_FID + " integer , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_FID + "," + FIELD_DEPARTID + ","
            + FIELD_UNITID + "))";
    /**
     * Declares its columns in the same order as CREATE_TABLE, so rows line up column for column
     * between the two tables.
     */
    public static final String CREATE_TABLE_TEMP = "create table " + TABLE_NAME_TEMP + " (" //
            + _ID + " integer , " //
            + FIELD_UID + " integer not null ," //
            + FIELD_UNITID + " integer ," //
            + FIELD_DEPARTID + " integer ," //
            + FIELD_UPDATETIME + " integer ," //
            + FIELD_FID + " integer , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_FID + "," + FIELD_DEPARTID + ","
            + FIELD_UNITID + "))";

    public static final String CREATE_INDEX = "CREATE INDEX uu_unitrelation_INDEX1 ON uu_unitrelation(uid,fid,unitid)";
    /**
     * Leads with uid and deptid, so looking up the members of one department for a uid can use
     * this index.
     */
    public static final String CREATE_INDEX1 = "CREATE INDEX uu_unitrelation_INDEX2 ON uu_unitrelation(uid,deptid,unitid)";
    public static final String DROP_INDEX1 = "DROP INDEX uu_unitrelation_INDEX2";

    /**
     * Returns null for a null or empty cursor without writing a log entry. Otherwise it reads the
     * current row, which the caller must have positioned. updatetime is declared integer but is
     * read with getString, so the bean receives it as a string; uid is read as a long and the
     * other ids as ints.
     */
    public static OapUnitRelation parseCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return null;
        } else {
            OapUnitRelation oapUnitRelation = new OapUnitRelation();
            oapUnitRelation.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
            oapUnitRelation.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));
            oapUnitRelation.setDeptid(cursor.getInt(cursor.getColumnIndex(FIELD_DEPARTID)));
            oapUnitRelation.setFid(cursor.getInt(cursor.getColumnIndex(FIELD_FID)));
            oapUnitRelation.setUpdatetime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATETIME)));
            return oapUnitRelation;
        }

    }

}
