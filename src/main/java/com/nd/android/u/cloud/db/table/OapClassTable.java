/*
 * Describes the SQLite table uu_class, which holds one row per uid and classid with the class
 * names, gid, unit, type, member count and update time, and builds an OapClass from one cursor
 * row. Unlike most sibling tables, its parseCursor returns null for a null or empty cursor without
 * writing a log entry.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.nd.android.u.cloud.bean.OapClass;

/**
 * 班级表
 * 
 */
public class OapClassTable implements BaseColumns {

    public static final String TAG = "friend";

    public static final String TABLE_NAME = "uu_class";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_CLASSID = "classid";
    public static final String FIELD_SHORTNAME = "shortname";
    public static final String FIELD_CLASSNAME = "classname";
    public static final String FIELD_UPDATETIME = "updatetime";
    public static final String FIELD_GID = "gid";
    public static final String FIELD_UNITID = "unitid";
    public static final String FIELD_USERCOUNT = "usercount";
    public static final String FIELD_TYPEID = "typeid";

    /**
     * Includes _ID, which parseCursor does not read, so a narrower projection could leave it out
     * but must keep the other nine columns.
     */
    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID, FIELD_CLASSID, FIELD_CLASSNAME,
            FIELD_GID, FIELD_UNITID, FIELD_SHORTNAME, FIELD_UPDATETIME, FIELD_USERCOUNT, FIELD_TYPEID };

    /**
     * The key (uid, classid) keeps one row per class for each uid. updatetime is stored as text
     * and read back with getString, so the bean keeps it as a string.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" //
            + _ID + " integer, " //
            + FIELD_UID + " integer not null ," //
            + FIELD_CLASSID + " integer  ," //
            + FIELD_CLASSNAME + " text ," //
            + FIELD_GID + " integer ," //
            + FIELD_SHORTNAME + " text, " //
            + FIELD_UNITID + " integer, " //
            + FIELD_TYPEID + " integer, " //
            + FIELD_USERCOUNT + " integer, " //
            + FIELD_UPDATETIME + " text , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_CLASSID + "))";

    /**
     * Covers the same two columns, in the same order, as the primary key.
     */
    public static final String CREATE_INDEX = "CREATE INDEX uu_class_INDEX1 ON uu_class(uid,classid)";

    /**
     * Reads the cursor's current row without moving it, so the caller positions the cursor first.
     * All numeric fields, including uid, are read with getInt, and a column missing from the
     * projection gives index -1 from getColumnIndex.
     */
    public static OapClass parseCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return null;
        } else {
            OapClass oapClass = new OapClass();
            oapClass.setUid(cursor.getInt(cursor.getColumnIndex(FIELD_UID)));

            oapClass.setClassid(cursor.getInt(cursor.getColumnIndex(FIELD_CLASSID)));
            oapClass.setClassname(cursor.getString(cursor.getColumnIndex(FIELD_CLASSNAME)));

            oapClass.setGid(cursor.getInt(cursor.getColumnIndex(FIELD_GID)));

            oapClass.setShortname(cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME)));

            oapClass.setUpdatetime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATETIME)));

            oapClass.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));

            oapClass.setUsercount(cursor.getInt(cursor.getColumnIndex(FIELD_USERCOUNT)));
            oapClass.setTypeid(cursor.getInt(cursor.getColumnIndex(FIELD_TYPEID)));
            return oapClass;
        }
    }

}
