/*
 * Describes the SQLite table uu_depart and converts one cursor row into an OapDepart. Each row
 * holds a department for a uid, with its unit, parent, names, manager, order, member count, group
 * flag, gid and update time. The caller runs the SQL strings to build the schema, and parseCursor
 * reads only the row the cursor is already on.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapDepart;

/**
 * 部门表
 * 
 */
public class OapDepartTable implements BaseColumns {
    public static final String TAG = "friend";

    public static final String TABLE_NAME = "uu_depart";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_DEPTID = "deptid";
    public static final String FIELD_UNITID = "unitid";
    public static final String FIELD_PARENTID = "parentid";
    public static final String FIELD_DEPTNAME = "deptname";
    public static final String FIELD_SHORTNAME = "shortname";
    public static final String FIELD_MANAGERUID = "manager_uid";
    public static final String FIELD_MANAGERUSERNAME = "manager_username";
    public static final String FIELD_SEQ = "seq";
    public static final String FIELD_USERCOUNT = "usercount";
    public static final String FIELD_ALLOW_GROUP = "allow_group";
    public static final String FIELD_GID = "gid";
    public static final String FIELD_UPDATETIME = "updatetime";

    /**
     * Lists every column, including _ID, which parseCursor skips. A query projected with this
     * array satisfies every getColumnIndex lookup in parseCursor.
     */
    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID, FIELD_DEPTID, FIELD_UNITID,
            FIELD_PARENTID, FIELD_DEPTNAME, FIELD_SHORTNAME, FIELD_MANAGERUID, FIELD_MANAGERUSERNAME, FIELD_SEQ,
            FIELD_USERCOUNT, FIELD_ALLOW_GROUP, FIELD_GID, FIELD_UPDATETIME };

    /**
     * The key (uid, deptid, unitid) keeps one row per department per unit for each uid. None of
     * the three key columns is declared not null, unlike uid in sibling tables.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" //
            + _ID + " integer , " //
            + FIELD_UID + " integer  ," //
            + FIELD_DEPTID + " integer  ," //
            + FIELD_UNITID + " integer  ," //
            + FIELD_PARENTID + " integer ," //
            + FIELD_DEPTNAME + " text, " //
            + FIELD_SHORTNAME + " text, " //
            + FIELD_MANAGERUID + " integer, " //
            + FIELD_MANAGERUSERNAME + " text, " //
            + FIELD_SEQ + " integer, " //
            + FIELD_ALLOW_GROUP + " integer, " //
            + FIELD_USERCOUNT + " integer, " //
            + FIELD_GID + " integer, " //
            + FIELD_UPDATETIME + " text , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_DEPTID + "," + FIELD_UNITID + "))";

    /**
     * Leads with unitid, so lookups by unit alone, or by unit and department, can use this index.
     * The primary key starts with uid and so does not serve queries that omit uid.
     */
    public static final String CREATE_INDEX = "CREATE INDEX uu_depart_INDEX1 ON uu_depart(unitid,deptid)";

    /**
     * Returns null and logs a warning for a null or empty cursor. Otherwise it reads the current
     * row, which the caller must have positioned. gid is read as a long and every other number as
     * an int, while the names, manager_username and updatetime are read as strings.
     */
    public static OapDepart parseCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        } else {
            OapDepart oapDepart = new OapDepart();
            oapDepart.setUid(cursor.getInt(cursor.getColumnIndex(FIELD_UID)));
            oapDepart.setDeptid(cursor.getInt(cursor.getColumnIndex(FIELD_DEPTID)));
            oapDepart.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));
            oapDepart.setDeptname(cursor.getString(cursor.getColumnIndex(FIELD_DEPTNAME)));
            oapDepart.setManager_uid(cursor.getInt(cursor.getColumnIndex(FIELD_MANAGERUID)));
            oapDepart.setManager_username(cursor.getString(cursor.getColumnIndex(FIELD_MANAGERUSERNAME)));
            oapDepart.setParentid(cursor.getInt(cursor.getColumnIndex(FIELD_PARENTID)));
            oapDepart.setShortname(cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME)));
            oapDepart.setUpdatetime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATETIME)));
            oapDepart.setSeq(cursor.getInt(cursor.getColumnIndex(FIELD_SEQ)));
            oapDepart.setUserCount(cursor.getInt(cursor.getColumnIndex(FIELD_USERCOUNT)));
            oapDepart.setAllow_group(cursor.getInt(cursor.getColumnIndex(FIELD_ALLOW_GROUP)));
            oapDepart.setGid(cursor.getLong(cursor.getColumnIndex(FIELD_GID)));
            return oapDepart;
        }
    }

}
