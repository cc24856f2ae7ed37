/*
 * Describes the SQLite table uu_unit and builds an OapUnit from one cursor row. Each row holds a
 * unit for a uid, with its code, names, type, level, parent, leaf flag, member count, order and
 * update time. The caller runs the SQL strings to create the schema, and parseCursor reads only
 * the row the cursor already points at.
 */
package com.nd.android.u.cloud.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapUnit;

/**
 * 单位数据表
 * 
 */
public class OapUnitTable implements BaseColumns {
    public static final String TAG = "UserInfo";
    public static final String TABLE_NAME = "uu_unit";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_UNITID = "unitid";
    public static final String FIELD_UNITCODE = "unitcode";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SHORTNAME = "shortname";
    public static final String FIELD_UNITTYPE = "unittype";
    public static final String FIELD_LEVEL = "level";
    public static final String FIELD_PARENTID = "parentId";
    public static final String FIELD_USERCOUNT = "usercount";
    public static final String FIELD_UPDATETIME = "updatetime";
    public static final String FIELD_ISLEAF = "isleaf";
    public static final String FIELD_SEQ = "seq";

    /**
     * Covers every column read by parseCursor plus _ID, so a query projected with this array
     * satisfies each getColumnIndex lookup.
     */
    public static final String[] TABLE_COLUMNS = new String[] { _ID, FIELD_UID, FIELD_UNITID, FIELD_UNITCODE,
            FIELD_NAME, FIELD_SHORTNAME, FIELD_UNITTYPE, FIELD_UPDATETIME, FIELD_LEVEL, FIELD_ISLEAF, FIELD_PARENTID,
            FIELD_USERCOUNT, FIELD_SEQ };

    /**
     * The key (uid, unitid) keeps one row per unit for each uid. updatetime and the names are
     * text, while the other fields are integers.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" //
            + _ID + " integer , " //
            + FIELD_UID + " integer not null ," //
            + FIELD_UNITID + " integer not null ," //
            + FIELD_UNITCODE + " text, " //
            + FIELD_NAME + " text, " //
            + FIELD_SHORTNAME + " text, " //
            + FIELD_UNITTYPE + " integer, " //
            + FIELD_UPDATETIME + " text, " //
            + FIELD_LEVEL + " integer, " //
            + FIELD_ISLEAF + " integer, " //
            + FIELD_PARENTID + " integer, " //
            + FIELD_USERCOUNT + " integer, " //
            + FIELD_SEQ + " integer , " //
            // 给表添加主键约束
            + "constraint pk_t3 primary key (" + FIELD_UID + "," + FIELD_UNITID + "))";

    /**
     * Leads with unitid, the reverse of the primary key's order, so lookups by unitid alone can
     * use this index while lookups by uid use the key.
     */
    public static final String CREATE_INDEX = "CREATE INDEX uu_unit_INDEX1 ON uu_unit(unitid,uid)";

    /**
     * Returns null with a warning for a null or empty cursor. Otherwise it reads the current row,
     * which the caller must have positioned. Every number, including uid, is read with getInt,
     * while unitcode, name, shortname and updatetime are read as strings. A column missing from
     * the projection gives index -1.
     */
    public static OapUnit parseCursor(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        } else {
            OapUnit oapUnit = new OapUnit();
            oapUnit.setUid(cursor.getInt(cursor.getColumnIndex(FIELD_UID)));
            oapUnit.setUnitcode(cursor.getString(cursor.getColumnIndex(FIELD_UNITCODE)));
            oapUnit.setName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
            oapUnit.setIsleaf(cursor.getInt(cursor.getColumnIndex(FIELD_ISLEAF)));

            oapUnit.setLevel(cursor.getInt(cursor.getColumnIndex(FIELD_LEVEL)));
            oapUnit.setParentId(cursor.getInt(cursor.getColumnIndex(FIELD_PARENTID)));

            oapUnit.setShortname(cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME)));

            oapUnit.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));
            oapUnit.setUnittype(cursor.getInt(cursor.getColumnIndex(FIELD_UNITTYPE)));
            oapUnit.setUpdatetime(cursor.getString(cursor.getColumnIndex(FIELD_UPDATETIME)));
            oapUnit.setSeq(cursor.getInt(cursor.getColumnIndex(FIELD_SEQ)));
            oapUnit.setUserCount(cursor.getInt(cursor.getColumnIndex(FIELD_USERCOUNT)));
            return oapUnit;
        }

    }
}
